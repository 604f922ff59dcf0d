/*
 * Runs the login screen. After a short delay, a stored user skips the form and goes straight to
 * the web view. With no stored user, the login form is animated into view and, when possible,
 * biometric login is offered. doLogin checks both fields and calls login. On success it saves the
 * user, password and mail for later launches, then opens the web view and finishes; on failure it
 * shows the returned message.
 */
package com.alletia.community.activities

import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import com.google.android.material.textfield.TextInputEditText
import com.alletia.community.R
import com.alletia.community.datamanager.login
import com.alletia.community.objects.CommunityActivity
import com.alletia.community.objects.CommunityPreferences
import com.alletia.sbaseobjects.views.SProgressBar
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.animateSetChanges
import com.alletia.skotlinextensions.gone
import com.alletia.skotlinextensions.onClick
import com.alletia.skotlinextensions.showBiometricPrompt
import com.alletia.skotlinextensions.visible
import com.alletia.ssignalconfig.airlaunchUsername
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoginActivity : CommunityActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The decision runs 200 ms after onCreate and comes before any form content is filled in.
        // The form is only revealed when CommunityPreferences holds no user.
        Handler().postDelayed({

            CommunityPreferences.user?.let {
                openWebview(it.strUrl, it.strUrlLogout, it.strUrlLogin)
                finish()
            } ?: run {
                // While nobody is logged in, airlaunchUsername gets an empty name; after a
                // successful login the same call receives the mail.
                airlaunchUsername("")

                // The trailing lambda edits the constraint set. It drops the logo's bottom
                // constraint, pins the logo 32 dp below the parent's top and makes the login group
                // visible.
                findViewById<ConstraintLayout>(R.id.constraint).animateSetChanges(200,
                    animation = {
                        CommunityPreferences.mail?.let {
                            findViewById<TextInputEditText>(R.id.mailEditText).text =
                                SpannableStringBuilder(
                                    it
                                )
                            val biometricManager = BiometricManager.from(this)
                            if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                                findViewById<ImageButton>(R.id.fingerprint).visible()
                                findViewById<ImageButton>(R.id.fingerprint).onClick {
                                    showBiometricPrompt(
                                        getString(R.string.biometric_title),
                                        negativeText = getString(R.string.cancel),
                                        onSuccess = {
                                            // Biometric success: fill in the stored password and log in
                                            GlobalScope.launch(Dispatchers.Main) {
                                                // The password comes from CommunityPreferences,
                                                // where doLogin stores it together with the mail
                                                // after a successful login.
                                                findViewById<TextInputEditText>(R.id.pwdEditText).text =
                                                    SpannableStringBuilder(CommunityPreferences.password)
                                                doLogin()

                                            }
                                        }
                                    )
                                }
                            } else {
                                findViewById<ImageButton>(R.id.fingerprint).gone()
                            }
                        } ?: run {
                            findViewById<ImageButton>(R.id.fingerprint).gone()
                        }

                    }) { constraintSet ->
                    constraintSet.clear(findViewById<ImageView>(R.id.logo).id, ConstraintSet.BOTTOM)
                    constraintSet.connect(
                        findViewById<ImageView>(R.id.logo).id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP,
                        dpToPx(32)
                    )
                    constraintSet.setVisibility(findViewById<Group>(R.id.loginGroup).id, ConstraintSet.VISIBLE)


                }

            }
        }, 200)

        // Recovery opens with whatever is typed in the mail field at tap time, even when it is
        // empty.
        findViewById<TextView>(R.id.pwdRecovery).onClick {
            openPwdRecovery(findViewById<TextInputEditText>(R.id.mailEditText).text.toString())
        }

        // For Done, the listener returns doLogin's result. That is false once a request starts,
        // which leaves the action to default handling, and true when a field was empty. Other
        // actions return true, so they are reported as handled.
        findViewById<TextInputEditText>(R.id.pwdEditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doLogin()
            } else {
                true
            }
        }

        findViewById<Button>(R.id.loginButton).onClick {
            doLogin()
        }
    }

    // Returns false once the login request has been started, true when a field was missing
    fun doLogin(): Boolean {

        val strMail = findViewById<TextInputEditText>(R.id.mailEditText).text.toString()
        val strPwd = findViewById<TextInputEditText>(R.id.pwdEditText).text.toString()

        // Both checks run on their own, so when both fields are empty each one gets the
        // required-field error.
        if (strMail.isEmpty()) {
            findViewById<TextInputEditText>(R.id.mailEditText).error = getString(R.string.required_field)
        }
        if (strPwd.isEmpty()) {
            findViewById<TextInputEditText>(R.id.pwdEditText).error = getString(R.string.required_field)
        }

        if (strMail.isNotEmpty() && strPwd.isNotEmpty()) {

            // While the request runs, the progress bar replaces the button text; the callback
            // restores both before looking at the outcome.
            findViewById<SProgressBar>(R.id.loading).visible()
            findViewById<Button>(R.id.loginButton).text = ""


            login(strMail, strPwd) { success, loginResponse, strMsg ->

                findViewById<SProgressBar>(R.id.loading).gone()
                findViewById<Button>(R.id.loginButton).text = getString(R.string.login_text)

                if (success) {

                    // A success with a null response does nothing more, and the screen stays open.
                    // Otherwise the saved user makes the next launch skip the form, and the saved
                    // password feeds the biometric refill.
                    loginResponse?.let {
                        CommunityPreferences.saveUser(it)
                        CommunityPreferences.savePassword(strPwd)
                        CommunityPreferences.saveMail(strMail)
                        findViewById<ImageButton>(R.id.fingerprint).gone()
                        openWebview(it.strUrl, it.strUrlLogout, it.strUrlLogin)
                        airlaunchUsername(strMail)
                        finish()
                    }

                } else {
                    // On failure the message from login is shown in a dialog, and both fields keep
                    // their text for another try.
                    strMsg.alertDialog(mContext, R.style.CustomDialog)
                }
            }
            return false
        }
        return true
    }
}
