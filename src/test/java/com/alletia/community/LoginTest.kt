/*
 * Drives the login screen against the local server, which is started if needed before each test.
 * Each test builds LoginActivity, runs the looper 300 ms so the form shows, fills the fields and
 * then waits either for the activity to finish or for an error dialog. A good login is checked
 * through what it leaves stored: the user, a 32-character token, the password, the mail and the
 * username in AirlaunchPrefs. The fingerprint path needs the shadow BiometricManager to report
 * that authentication can be used.
 */
package com.alletia.community

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alletia.community.activities.KEY_PUSH_URL
import com.alletia.community.activities.KEY_URL_LOGOUT
import com.alletia.community.activities.LoginActivity
import com.alletia.community.activities.WebviewActivity
import com.alletia.community.objects.CommunityPreferences
import com.alletia.ensureStubServers
import com.alletia.ssignalconfig.AirlaunchPrefs
import com.alletia.waitFor
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun servers() = ensureStubServers()

    /**
     * Without the 300 ms idle the delayed reveal has not run and the login button is still GONE.
     */
    private fun loginScreen(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return activity
    }

    private fun LoginActivity.type(mail: String, pwd: String) {
        findViewById<TextInputEditText>(R.id.mailEditText).setText(mail)
        findViewById<TextInputEditText>(R.id.pwdEditText).setText(pwd)
    }

    /**
     * Called before loginScreen in the tests that need it, because the fingerprint button's
     * visibility is checked right after the screen is built.
     */
    private fun canAuthenticate() = Shadow.extract<ShadowBiometricManager>(
        RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
    ).setCanAuthenticate(true)

    @Test
    fun rightPasswordOpensTheUsersWebView() {
        val activity = loginScreen()
        activity.type("ana@example.com", "secret1")
        activity.findViewById<View>(R.id.loginButton).performClick()

        // The reply arrives on the server's schedule, so waitFor keeps idling the looper until the
        // success path finishes the activity.
        waitFor { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, next.component?.className)
        assertEquals("http://127.0.0.1:8085/site/home/1", next.getStringExtra(KEY_PUSH_URL))
        assertEquals("http://127.0.0.1:8085/site/logout", next.getStringExtra(KEY_URL_LOGOUT))
        assertEquals("Ana", CommunityPreferences.user?.strName)
        assertEquals(32, CommunityPreferences.token?.length)
        assertEquals("secret1", CommunityPreferences.password)
        assertEquals("ana@example.com", CommunityPreferences.mail)
        assertEquals("ana@example.com", AirlaunchPrefs.getUsername())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = loginScreen()
        activity.type("ana@example.com", "wrong")
        activity.findViewById<View>(R.id.loginButton).performClick()

        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The text is read from the platform's standard message id, so the check relies on the
        // dialog using the stock message view.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("The mail or the password is not right.", message.text.toString())
        assertNull(CommunityPreferences.user)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun emptyFieldsAreRequired() {
        val activity = loginScreen()
        activity.type("", "")
        // doLogin is called directly instead of through the button; it returns true even though
        // both fields fail validation and no activity is started.
        assertTrue(activity.doLogin())
        assertEquals("Required", activity.findViewById<TextInputEditText>(R.id.mailEditText).error.toString())
        assertEquals("Required", activity.findViewById<TextInputEditText>(R.id.pwdEditText).error.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun fingerprintFillsTheStoredPasswordAndLogsIn() {
        // The stored mail and password are what the fingerprint path fills in; the password field
        // is checked afterward to show it was used.
        CommunityPreferences.saveMail("joan@example.com")
        CommunityPreferences.savePassword("secret2")
        canAuthenticate()
        val activity = loginScreen()

        val fingerprint = activity.findViewById<View>(R.id.fingerprint)
        assertEquals(View.VISIBLE, fingerprint.visibility)
        fingerprint.performClick()
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // Resolves the open prompt as a success, which leads on to a login with the stored
        // credentials.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()

        waitFor { activity.isFinishing }
        assertEquals("secret2", activity.findViewById<TextInputEditText>(R.id.pwdEditText).text.toString())
        assertEquals("Joan", CommunityPreferences.user?.strName)
    }

    @Test
    fun noFingerprintButtonWithoutAStoredMail() {
        canAuthenticate()
        // Biometrics are available here but no mail is stored, so the button must stay hidden.
        assertEquals(View.GONE, loginScreen().findViewById<View>(R.id.fingerprint).visibility)
    }
}
