/*
 * Static accessors over one shared preferences store named AirlaunchPrefs, holding the last update
 * stamp, the sdid, the push URL, the app id and the username as strings. init must run with the
 * Application first, because every accessor goes through the lateinit instance and throws until it
 * is set. A missing key reads back as an empty string.
 */
package com.alletia.ssignalconfig

import android.app.Application
import android.content.Context
import com.alletia.skotlinextensions.toString
import com.alletia.tools.KPreferences
import java.util.Calendar

class AirlaunchPrefs(val context: Context) : KPreferences() {
    companion object {
        private lateinit var prefs: AirlaunchPrefs

        fun init(context: Application) {
            prefs = AirlaunchPrefs(context)
        }

        private fun getPrefs(context: Context) = AirlaunchPrefs(context)

        fun setLastUpdate() {
            val date = Calendar.getInstance().time
            // The stamp is local time as fourteen digits: year, month, day, hour, minute and
            // second run together with no separators.
            prefs.put("lastUpdate", date.toString("yyyyMMddHHmmss"))
        }

        fun setLastUpdate(strDate: String) {
            prefs.put("lastUpdate", strDate)
        }

        fun getLastUpdate() : String {
            return prefs.getString("lastUpdate") ?: ""
        }

        fun setSdid(sdid: String) {
            prefs.put("sdid", sdid)
        }

        fun getSdid() : String {
            return prefs.getString("sdid") ?: ""
        }

        fun getPushUrl() : String {
            return prefs.getString("push_url") ?: ""
        }

        fun setPushUrl(value: String) {
            prefs.put("push_url", value)
        }

        fun getAppId() : String {
            return prefs.getString("app_id") ?: ""
        }

        fun setAppId(value: String) {
            prefs.put("app_id", value)
        }

        fun getUsername() : String {
            return prefs.getString("username") ?: ""
        }

        fun setUsername(value: String) {
            prefs.put("username", value)
        }
    }

    /**
     * These overrides supply the context and preferences file name to the KPreferences base.
     */
    override fun getAppContext() = context
    override fun getPreferencesName() = "AirlaunchPrefs"
}
