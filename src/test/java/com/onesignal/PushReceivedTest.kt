/*
 * Checks that a push handed to OneSignal's received path reaches the received action of a
 * CustomNotificationsReceiver, with title, code and value taken from the payload.
 */
package com.onesignal

import android.os.Looper
import com.alletia.ssignalconfig.CustomNotificationsReceiver
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// In OneSignal's package: its received-push entry point is package-private.
@RunWith(RobolectricTestRunner::class)
class PushReceivedTest {
    @Test
    fun aReceivedPushReachesTheCustomReceivedAction() {
        val app = RuntimeEnvironment.getApplication()
        val received = mutableListOf<String>()
        // The action runs with the notification as its receiver and records its title, code and
        // value joined by bars.
        CustomNotificationsReceiver(app).withCustomReceivedAction { received.add("$title|$code|$value") }

        // The additionalData key url becomes the code, and its address becomes the value.
        val custom = JSONObject().put("i", "push-2").put("a", JSONObject().put("url", "http://127.0.0.1:8085/site/news"))
        val payload = JSONObject().put("alert", "Body").put("title", "News").put("custom", custom.toString())
        OneSignal.handleNotificationReceived(JSONArray().put(payload), true, false)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("News|url|http://127.0.0.1:8085/site/news"), received)
    }
}
