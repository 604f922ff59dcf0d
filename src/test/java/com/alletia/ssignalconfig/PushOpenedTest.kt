/*
 * Checks which screen a tapped OneSignal push opens. The helper hands handleNotificationOpen a
 * payload in OneSignal's JSON form. Each test then expects exactly one WebviewActivity. Its url
 * extra holds the push's url or webview value or its launch URL, and there is no url extra at all
 * for any other code.
 */
package com.alletia.ssignalconfig

import android.content.Intent
import com.alletia.community.activities.WebviewActivity
import com.alletia.ssignalconfig.classes.OneSignalActivity
import com.onesignal.OneSignal
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushOpenedTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The app is in the background: no activity of an earlier test is in front. */
    @Before
    fun background() {
        OneSignalActivity.foreground = null
    }

    /** Opens a push as OneSignal does when its notification is tapped. */
    private fun open(additionalData: JSONObject?, launchUrl: String? = null) {
        // putOpt leaves out a null value, so a push without additional data or launch URL has no a
        // or u key.
        val custom = JSONObject().put("i", "push-1").putOpt("a", additionalData).putOpt("u", launchUrl)
        // The custom object is nested as a string, not as a JSON object.
        val payload = JSONObject().put("alert", "Body").put("title", "Title").put("custom", custom.toString())
        OneSignal.handleNotificationOpen(app, JSONArray().put(payload), false, "push-1")
    }

    /** The one screen that the tap started: the web view, and nothing else. */
    private fun nextWebview(): Intent {
        // Drains every started activity until the queue gives null, so a second screen opened by
        // the same tap would fail the check below.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(listOf(WebviewActivity::class.java.name), started.map { it.component?.className })
        return started.single()
    }

    @Test
    fun urlAndWebviewCodesOpenTheWebViewOnTheValue() {
        open(JSONObject().put("url", "http://127.0.0.1:8085/site/news"))
        assertEquals("http://127.0.0.1:8085/site/news", nextWebview().getStringExtra("url"))

        open(JSONObject().put("webview", "http://127.0.0.1:8085/site/meeting"))
        assertEquals("http://127.0.0.1:8085/site/meeting", nextWebview().getStringExtra("url"))
    }

    @Test
    fun aLaunchUrlOnlyPushOpensTheWebViewOnThatUrl() {
        open(null, "http://127.0.0.1:8085/site/agenda")
        assertEquals("http://127.0.0.1:8085/site/agenda", nextWebview().getStringExtra("url"))
    }

    @Test
    fun otherCodesOpenThePlainWebView() {
        open(JSONObject().put("news", "42"))
        assertFalse(nextWebview().hasExtra("url"))
    }
}
