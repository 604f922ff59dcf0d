/*
 * Tests the password-recovery screen as the login screen's link opens it, against the local
 * server. recoveryScreen types a mail on the login screen, clicks the link, takes the intent
 * LoginActivity started and builds PwdRecoveryActivity from it, so the mail is passed on exactly
 * as the app passes it. A known mail reveals the confirmation text, an unknown one shows an error
 * dialog and leaves that text hidden, and an empty one sets the field's error.
 */
package com.alletia.community

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alletia.community.activities.LoginActivity
import com.alletia.community.activities.PwdRecoveryActivity
import com.alletia.ensureStubServers
import com.alletia.waitFor
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PwdRecoveryTest {
    @Before
    fun servers() = ensureStubServers()

    /** The recovery screen as the login screen's link opens it, with [mail] typed there. */
    private fun recoveryScreen(mail: String): PwdRecoveryActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        login.findViewById<TextInputEditText>(R.id.mailEditText).setText(mail)
        login.findViewById<View>(R.id.pwdRecovery).performClick()
        // Robolectric records the started intent without starting anything, so the recovery
        // activity is built by hand from it; nextStartedActivity also removes it from the record.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(PwdRecoveryActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(PwdRecoveryActivity::class.java, intent).setup().get()
    }

    @Test
    fun knownMailShowsTheConfirmation() {
        val activity = recoveryScreen("joan@example.com")
        assertEquals("joan@example.com", activity.findViewById<TextInputEditText>(R.id.mailEditText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recoverySentText).visibility)

        activity.findViewById<View>(R.id.recoverButton).performClick()
        // The confirmation appears only after the server replies, so waitFor idles the looper
        // until then; the button keeps its label afterward.
        waitFor { activity.findViewById<View>(R.id.recoverySentText).visibility == View.VISIBLE }
        assertEquals("Recover password", activity.findViewById<TextView>(R.id.recoverButton).text.toString())
    }

    @Test
    fun unknownMailShowsTheServersMessage() {
        val activity = recoveryScreen("nobody@example.com")
        activity.findViewById<View>(R.id.recoverButton).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("There is no account with this mail.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recoverySentText).visibility)
    }

    @Test
    fun emptyMailIsRequired() {
        val activity = recoveryScreen("")
        activity.findViewById<View>(R.id.recoverButton).performClick()
        // Checked straight after the click with no waiting, so the error has to be set
        // synchronously in the click handler.
        assertEquals("Required", activity.findViewById<TextInputEditText>(R.id.mailEditText).error.toString())
    }
}
