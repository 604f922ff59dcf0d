/*
 * Keeps the OneSignal user id and the time of its first callback in a named preferences store.
 * Companion properties share one instance, and their getters return an empty string when nothing
 * is stored.
 */
package com.alletia.community.objects

import android.content.Context
import com.alletia.tools.KPreferences

internal const val KEY_SDID = "sdid"
internal const val KEY_DATE = "lastUpdate"

class AirlaunchPrefs : KPreferences() {
    override fun getAppContext(): Context = CommunityApplication.instance

    override fun getPreferencesName(): String {
        return "AirlaunchPrefs"
    }

    companion object {
        private val prefs = AirlaunchPrefs()

        var sdid : String
            get() = prefs.getString(KEY_SDID) ?: ""
            set(value) {prefs.put(KEY_SDID, value)}

        var lastUpdate : String
            get() = prefs.getString(KEY_DATE) ?: ""
            set(value) {prefs.put(KEY_DATE, value)}
    }
}
