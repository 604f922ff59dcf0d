/*
 * Stores the session token, the logged-in user as JSON, the password and the mail in a named
 * preferences store. Companion members share one instance. Writers and readers pair by key
 * constant, so renaming a key loses values saved earlier.
 */
package com.alletia.community.objects

import android.content.Context
import com.alletia.community.datamanager.models.User
import com.alletia.tools.KPreferences

internal const val KEY_TOKEN = "token"
internal const val KEY_USER = "user"
internal const val KEY_PWD = "password"
internal const val KEY_MAIL = "mail"

class CommunityPreferences: KPreferences() {
    override fun getAppContext(): Context = CommunityApplication.instance

    override fun getPreferencesName(): String {
        return "CommunityPrefs"
    }

    companion object {
        private val prefs = CommunityPreferences()

        val token : String?
            get() = prefs.getString(KEY_TOKEN)

        fun saveToken(token: String) {
            prefs.put(KEY_TOKEN,token)
        }

        val user : User?
            get() = prefs.getJson(KEY_USER,User::class.java)

        fun saveUser(user: User) {
            prefs.putJson(KEY_USER, user)
        }

        fun savePassword(password: String) {
            prefs.put(KEY_PWD, password)
        }

        /**
         * Unlike token and mail, this getter turns a missing value into an empty string.
         */
        val password : String
            get() = prefs.getString(KEY_PWD) ?: ""

        fun saveMail(mail: String) {
            prefs.put(KEY_MAIL,mail)
        }

        val mail : String?
            get() = prefs.getString(KEY_MAIL)

        /**
         * Removes only the user entry; token, password and mail stay stored.
         */
        fun clear() {
            prefs.remove(KEY_USER)
        }
    }
}
