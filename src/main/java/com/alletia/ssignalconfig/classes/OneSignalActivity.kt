/*
 * A base activity that records itself in foreground while it is resumed.
 */
package com.alletia.ssignalconfig.classes

import com.alletia.sbaseobjects.objects.SFragmentActivity

/**
 * Keeps the activity in front, which an opened push is handed to.
 */
open class OneSignalActivity : SFragmentActivity() {
    override fun onResume() {
        super.onResume()
        foreground = this
    }

    override fun onPause() {
        super.onPause()
        // The check stops a pause from clearing a different activity that has already set itself
        // as foreground.
        if (foreground == this) foreground = null
    }

    companion object {
        var foreground: OneSignalActivity? = null
    }
}
