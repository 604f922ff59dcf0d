/*
 * Shows the community site in a WebView with JavaScript and DOM storage turned on. The page, the
 * logout address and the login address each come from an intent extra, or else from the stored
 * user. With no page at all, the login screen takes over. A page load that starts at either
 * address is stopped and ends the session: a logout request, cleared preferences, then the login
 * screen. openWebview packs the three extras, and downloads go to WebviewDownloadListener.
 */
package com.alletia.community.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.JELLY_BEAN
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alletia.community.R
import com.alletia.community.datamanager.logout
import com.alletia.community.objects.CommunityActivity
import com.alletia.community.objects.CommunityPreferences

/**
 * Keys under which the three URLs travel as intent extras.
 */
const val KEY_PUSH_URL = "url"
const val KEY_URL_LOGOUT = "urlLogout"
const val KEY_URL_LOGIN = "urlLogin"

/**
 * The community site. Without a URL it shows the stored user's page, or the login screen when
 * nobody is logged in. Reaching the logout or the login address ends the session.
 */
class WebviewActivity : CommunityActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = CommunityPreferences.user
        // An extra wins over the stored user, so a url from a push opens that page even when
        // someone is logged in.
        val url = intent.getStringExtra(KEY_PUSH_URL) ?: user?.strUrl
        if (url == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            // finish takes this screen off the back stack, so Back from the login screen does not
            // come back here.
            finish()
            return
        }
        // A missing address stays null and never equals a started page's url, so it never ends the
        // session.
        val urlLogout = intent.getStringExtra(KEY_URL_LOGOUT) ?: user?.strUrlLogout
        val urlLogin = intent.getStringExtra(KEY_URL_LOGIN) ?: user?.strUrlLogin

        setContentView(R.layout.activity_webview)
        findViewById<WebView>(R.id.webview).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            setDownloadListener(WebviewDownloadListener(this@WebviewActivity))
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, pageUrl: String, favicon: Bitmap?) {
                    // The match is exact string equality, so a trailing slash or an added query
                    // string makes an address differ.
                    if (pageUrl == urlLogout || pageUrl == urlLogin) {
                        view.stopLoading()
                        endSession()
                    }
                }
            }
            loadUrl(url)
        }
    }

    private fun endSession() {
        // logout builds its request before its coroutine starts, so that happens before clear()
        // empties the preferences on the next line.
        logout()
        CommunityPreferences.clear()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}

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
