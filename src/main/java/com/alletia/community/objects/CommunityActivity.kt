/*
 * Base activity that registers itself as the app's foreground activity on resume, and on pause
 * clears that only if it is still itself.
 */
package com.alletia.community.objects

import com.alletia.ssignalconfig.classes.OneSignalActivity

open class CommunityActivity: OneSignalActivity() {
    override fun onResume() {
        super.onResume()
        CommunityApplication.foregroundActivity = this
    }

    override fun onPause() {
        super.onPause()
        if (CommunityApplication.foregroundActivity == this)
            CommunityApplication.foregroundActivity = null
    }
}
