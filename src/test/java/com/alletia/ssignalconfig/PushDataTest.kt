/*
 * Exercises the data layer against the servers set up by ensureStubServers and a freshly reset
 * Room database: the notification count, categories by language, writing, marking and deleting
 * stored notifications, and turning a OneSignal payload into an AirlaunchNotification. The calls
 * answer asynchronously, so each test polls with waitFor until a callback has set its result or
 * the observed list has changed.
 */
package com.alletia.ssignalconfig

import com.alletia.ensureStubServers
import com.alletia.ssignalconfig.model.AirlaunchCategory
import com.alletia.ssignalconfig.model.AirlaunchNotification
import com.alletia.waitFor
import com.onesignal.OSNotificationPayload
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushDataTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ensureStubServers()
        resetAirlaunchDB()
    }

    @Test
    fun countsTheNotificationsNewerThanTheLastUpdate() {
        // -1 means no answer yet; after the last update is set, the callback is expected to
        // replace it with a count of 1.
        var count = -1
        AirlaunchPrefs.setLastUpdate("20261205000000")
        getNotificationCount { count = it }
        waitFor { count != -1 }
        assertEquals(1, count)
    }

    @Test
    fun categoriesOfTheLanguageAndRefusalOfAnUnknownApp() {
        var answer: Triple<List<AirlaunchCategory>, Boolean, String?>? = null
        getAirlaunchCategories("ca") { list, ok, msg -> answer = Triple(list, ok, msg) }
        waitFor { answer != null }
        assertEquals(listOf("Notícies", "Esdeveniments"), answer!!.first.map { it.strName })
        assertTrue(answer!!.second)

        // Cleared so that the wait below sees the second answer, not the first.
        answer = null
        AirlaunchPrefs.setAppId("unknown")
        getAirlaunchCategories("en") { list, ok, msg -> answer = Triple(list, ok, msg) }
        waitFor { answer != null }
        assertEquals(Triple(emptyList<AirlaunchCategory>(), false, "Unknown app token."), answer)
    }

    @Test
    fun markAllAsReadAndDeleteChangeTheStoredList() {
        val dao = AirlaunchDB.getDatabase(app).notificationsDao()
        val live = dao.getAllLive()
        // Room's LiveData computes its value only while it has an active observer, so without this
        // empty one the value would stay null and every wait would time out.
        live.observeForever { }
        fun notification(id: String, date: String) = AirlaunchNotification(id, "t$id", "d", date, "url", "v", "", true)
        saveNotifications(app, listOf(notification("a", "20261201000000"), notification("b", "20261202000000")))
        waitFor { live.value?.size == 2 }
        // The stored list comes back newest date first, so b comes before a.
        assertEquals(listOf("b", "a"), live.value!!.map { it.id })

        markAllNotificationsAsRead(app)
        waitFor { live.value!!.none { it.isNew } }

        // Element 0 is b, the newer one, so only a should remain.
        deleteNotifications(app, listOf(live.value!![0]))
        waitFor { live.value?.map { it.id } == listOf("a") }
    }

    @Test
    fun usernameIsStoredAndAPushPayloadBecomesANotification() {
        airlaunchUsername("ana@example.com")
        assertEquals("ana@example.com", AirlaunchPrefs.getUsername())

        val payload = OSNotificationPayload().apply {
            notificationID = "p1"
            title = "Title"
            body = "Body"
            // The single key of additionalData becomes the code and its value the value; with no
            // image key, urlImg comes out empty.
            additionalData = JSONObject().put("webview", "http://127.0.0.1:8085/site/meeting")
        }
        val fromData = payload.getAirlaunchNotification()!!
        assertEquals(listOf("p1", "Title", "Body", "webview", "http://127.0.0.1:8085/site/meeting", ""),
            listOf(fromData.id, fromData.title, fromData.descripcio, fromData.code, fromData.value, fromData.urlImg))
        assertFalse(fromData.isNew)

        // With no additional data, the launch URL is used instead, under the code webview.
        payload.additionalData = null
        payload.launchURL = "http://127.0.0.1:8085/site/news"
        val fromUrl = payload.getAirlaunchNotification()!!
        assertEquals("webview" to "http://127.0.0.1:8085/site/news", fromUrl.code to fromUrl.value)
    }
}
