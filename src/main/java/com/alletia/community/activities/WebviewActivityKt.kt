@file:JvmName("WebviewActivityKt")

package com.alletia.community.activities

import android.content.Context
import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.JELLY_BEAN

/**
 * Keys under which the three URLs travel as intent extras.
 */
const val KEY_PUSH_URL = "url"
const val KEY_URL_LOGOUT = "urlLogout"
const val KEY_URL_LOGIN = "urlLogin"

fun Context.openWebview(url: String, urlLogout: String, urlLogin: String) {
    val intent = Intent(this, WebviewActivity::class.java)
    intent.putExtra(KEY_PUSH_URL, url)
    intent.putExtra(KEY_URL_LOGOUT, urlLogout)
    intent.putExtra(KEY_URL_LOGIN, urlLogin)
    // The startActivity overload that takes an options bundle exists only from Jelly Bean on, so
    // older versions use the plain call.
    if (SDK_INT >= JELLY_BEAN) {
        startActivity(intent, null)
    } else {
        startActivity(intent)
    }
}
