/*
 * Checks how a tapped notification row is dispatched: the broadcast from notificationClickedSend
 * reaches a CustomNotificationsReceiver, which first offers the notification to the custom action
 * and opens its value as a web address only when that action returns false.
 */
package com.alletia.ssignalconfig

import android.content.Intent
import android.net.Uri
import com.alletia.ssignalconfig.model.AirlaunchNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class NotificationsReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val webview = AirlaunchNotification("n2", "meeting", "d", "20261210180000", "webview", "http://127.0.0.1:8085/site/meeting", "", true)

    @Test
    fun aClickedRowGoesToTheCustomActionFirstThenOpensItsAddress() {
        val handled = mutableListOf<String>()
        // The action runs with the notification as its receiver, records each id it sees and
        // claims only the rows whose code is custom.
        val receiver = CustomNotificationsReceiver(app).withCustomAction { handled.add(id); code == "custom" }

        app.notificationClickedSend(webview.copy(code = "custom"), app.packageName)
        // Broadcasts are delivered through the main looper, so it must run before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("n2"), handled)
        assertNull(shadowOf(app).nextStartedActivity)

        app.notificationClickedSend(webview, app.packageName)
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("http://127.0.0.1:8085/site/meeting"), opened.data)
        app.unregisterReceiver(receiver)
    }
}
