/*
 * Checks what LoginActivity does at start, depending on what is already stored. With only a mail
 * saved, the login form starts hidden, appears once the main looper has run 300 ms, and shows the
 * mail. With a saved user, the activity finishes at once and starts WebviewActivity carrying the
 * user's three addresses as extras.
 */
package com.alletia.community

import android.os.Looper
import android.view.View
import com.alletia.community.activities.KEY_PUSH_URL
import com.alletia.community.activities.KEY_URL_LOGIN
import com.alletia.community.activities.KEY_URL_LOGOUT
import com.alletia.community.activities.LoginActivity
import com.alletia.community.activities.WebviewActivity
import com.alletia.community.datamanager.models.User
import com.alletia.community.objects.CommunityPreferences
import com.alletia.community.objects.CommunityApplication
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startRevealsTheLoginFormWithTheStoredMail() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CommunityApplication)
        // Writes straight to the CommunityPrefs file under the key mail, so this test ties
        // CommunityPreferences to that file and key; commit finishes the write before the activity
        // reads it.
        app.getSharedPreferences("CommunityPrefs", 0).edit().putString("mail", "ana@example.com").commit()

        // Also checks that the launcher entry is LoginActivity, and the activity is then built
        // from that same intent.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launcher.component?.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loginButton).visibility)
        // The main looper is paused under Robolectric, so the form's reveal waits until these 300
        // ms are run; the GONE check above shows it has not run during setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pwdRecovery).visibility)
        assertEquals("ana@example.com", activity.findViewById<TextInputEditText>(R.id.mailEditText).text.toString())
    }

    @Test
    fun aStoredUserGoesStraightToTheWebView() {
        // The assertion below expects the fourth, fifth and sixth arguments back as the push,
        // logout and login extras, in that order.
        CommunityPreferences.saveUser(User(1, "Ana", "Puig", "http://127.0.0.1:8085/site/home/1", "http://127.0.0.1:8085/site/logout", "http://127.0.0.1:8085/site/login"))
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, next.component?.className)
        assertEquals(listOf("http://127.0.0.1:8085/site/home/1", "http://127.0.0.1:8085/site/logout", "http://127.0.0.1:8085/site/login"),
            listOf(KEY_PUSH_URL, KEY_URL_LOGOUT, KEY_URL_LOGIN).map { next.getStringExtra(it) })
    }
}
