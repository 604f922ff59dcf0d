/*
 * Tests WebviewActivity, its download listener and ImageViewActivity against the local server.
 * webview builds the activity from an intent that always carries the logout and login addresses
 * and only optionally the page to show. A user stored through the datamanager's login function
 * changes where an address-less start goes, and a page start on the logout address ends the
 * session both in the app and on the server. Downloads are routed to the image viewer, a calendar
 * insert or a plain view intent.
 */
package com.alletia.community

import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.webkit.WebView
import com.alletia.community.activities.ImageViewActivity
import com.alletia.community.activities.KEY_PUSH_URL
import com.alletia.community.activities.KEY_URL_LOGIN
import com.alletia.community.activities.KEY_URL_LOGOUT
import com.alletia.community.activities.LoginActivity
import com.alletia.community.activities.WebviewActivity
import com.alletia.community.activities.WebviewDownloadListener
import com.alletia.community.datamanager.login
import com.alletia.community.datamanager.logout
import com.alletia.community.objects.CommunityPreferences
import com.alletia.ensureStubServers
import com.alletia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebviewTest {
    private val site = "http://127.0.0.1:8085/site/"

    @Before
    fun servers() = ensureStubServers()

    private fun webview(url: String?): WebviewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebviewActivity::class.java)
        // A null url leaves out the push extra altogether, which is how the address-less start is
        // tested.
        url?.let { intent.putExtra(KEY_PUSH_URL, it) }
        intent.putExtra(KEY_URL_LOGOUT, site + "logout").putExtra(KEY_URL_LOGIN, site + "login")
        return Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheUrl() {
        val activity = webview(site + "home/1")
        assertEquals(site + "home/1", shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun withoutUrlShowsTheStoredUsersPageOrTheLoginScreen() {
        val alone = webview(null)
        // With no address and no stored user, the activity finishes and hands over to
        // LoginActivity.
        assertTrue(alone.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(alone).nextStartedActivity.component?.className)

        var done = false
        // Of the callback's three values only the second, the user, is used; it is taken as
        // non-null for a right password.
        login("ana@example.com", "secret1") { _, user, _ -> CommunityPreferences.saveUser(user!!); done = true }
        waitFor { done }
        assertEquals(site + "home/1", shadowOf(webview(null).findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun logoutAddressEndsTheSession() {
        var loggedIn = false
        login("ana@example.com", "secret1") { _, user, _ ->
            CommunityPreferences.saveUser(user!!)
            CommunityPreferences.saveMail("ana@example.com")
            loggedIn = true
        }
        waitFor { loggedIn }
        val token = CommunityPreferences.token
        val activity = webview(site + "home/1")
        val webView = activity.findViewById<WebView>(R.id.webview)

        // Calls the client's onPageStarted directly, as if the WebView had begun loading the
        // logout address; the checks after it run with no waiting, so the activity reacts
        // synchronously.
        shadowOf(webView).webViewClient.onPageStarted(webView, site + "logout", null)
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertNull(CommunityPreferences.user)
        // Logging out drops the stored user but keeps the mail and, as checked below, the token.
        assertEquals("ana@example.com", CommunityPreferences.mail)

        // The server has ended the token's session: a second logout with it is refused.
        Thread.sleep(1000)
        // The sleep above gives the logout request, sent in the background when the page started,
        // time to reach the server before the same token is sent again.
        var again: Boolean? = null
        assertEquals(token, CommunityPreferences.token)
        logout { again = it }
        waitFor { again != null }
        assertFalse(again!!)
    }

    @Test
    fun downloadsGoToTheViewerTheCalendarOrActionView() {
        val activity = webview(site + "home/1")
        val downloads = WebviewDownloadListener(activity)

        // An image type opens ImageViewActivity at once, passing the address in the extra named
        // url.
        downloads.onDownloadStart(site + "photo.png", "", "", "image/png", 10)
        val image = shadowOf(activity).nextStartedActivity
        assertEquals(ImageViewActivity::class.java.name, image.component?.className)
        assertEquals(site + "photo.png", image.getStringExtra("url"))

        // The calendar file is fetched first, so its insert intent only appears after waitFor; the
        // title and times checked come from that file.
        downloads.onDownloadStart("http://127.0.0.1:8085/calendar/meeting.ics", "", "", "text/calendar", 10)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val event = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, event.action)
        assertEquals("Yearly meeting", event.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals(1797786000000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(1797793200000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))

        // With this address and a type carrying a charset, the listener falls back to ACTION_VIEW,
        // keeping the full type string on the intent.
        downloads.onDownloadStart(site + "file.pdf", "", "", "text/calendar; charset=utf-8", 10)
        val other = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertEquals("text/calendar; charset=utf-8", other.type)
    }

    @Test
    fun imageViewerShowsTheImageAndCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageViewActivity::class.java).putExtra("url", site + "photo.png")
        val viewer = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.photo).visibility)
        assertFalse(viewer.isFinishing)
        viewer.findViewById<View>(R.id.back).performClick()
        assertTrue(viewer.isFinishing)

        val empty = Intent(RuntimeEnvironment.getApplication(), ImageViewActivity::class.java)
        // Without a url extra the viewer finishes during setup.
        assertTrue(Robolectric.buildActivity(ImageViewActivity::class.java, empty).setup().get().isFinishing)
    }
}
