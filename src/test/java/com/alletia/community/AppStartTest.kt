package com.alletia.community

import android.os.Looper
import android.view.View
import com.alletia.community.activities.LoginActivity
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
        app.getSharedPreferences("CommunityPrefs", 0).edit().putString("mail", "ana@example.com").commit()

        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pwdRecovery).visibility)
        assertEquals("ana@example.com", activity.findViewById<TextInputEditText>(R.id.mailEditText).text.toString())
    }
}
