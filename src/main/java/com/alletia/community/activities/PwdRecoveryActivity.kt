/*
 * A password-recovery screen that takes an email address, which openPwdRecovery can pre-fill
 * through an intent extra. The recover button and the keyboard's editor action both lead to
 * submitMail. submitMail checks that the field is not empty, shows a loading state and calls
 * pwdRecovery. Its callback restores the button, then shows either the sent confirmation or a
 * dialog with the returned message.
 */
package com.alletia.community.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import com.alletia.community.R
import com.alletia.community.datamanager.pwdRecovery
import com.alletia.community.objects.CommunityActivity
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.gone
import com.alletia.skotlinextensions.onClick
import com.alletia.skotlinextensions.setOnEditorAction
import com.alletia.skotlinextensions.visible
import kotlinx.android.synthetic.main.activity_pwd_recovery.*

class PwdRecoveryActivity : CommunityActivity() {
    companion object {
        const val KEY_MAIL = "mail"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_recovery)
        // A missing extra, a null value and an empty string all leave the field as the layout
        // defines it.
        intent.extras?.getString(KEY_MAIL)?.let { mail ->
            if (mail.isNotEmpty()) {
                mailEditText.text = SpannableStringBuilder(mail)
            }
        }
        // The confirmation stays hidden until a request succeeds.
        recoverySentText.gone()
        recoverButton.onClick {
            submitMail()
        }
        back.onClick {
            onBackPressed()
        }
        mailEditText.setOnEditorAction {
            submitMail()
        }
    }

    private fun submitMail(): Boolean {
        if (mailEditText.text.toString().isNotEmpty()) {
            loading.visible()
            // The button label is blanked while the loading indicator is shown, and the callback
            // restores it.
            recoverButton.text = ""
            pwdRecovery(mailEditText.text.toString()) { ok, strMsg ->
                recoverButton.text = getString(R.string.recover_pwd_button)
                loading.gone()
                if (ok) {
                    recoverySentText.visible()
                } else {
                    strMsg.alertDialog(
                        mContext,
                        R.style.CustomDialog
                    )
                }
            }
        } else {
            mailEditText.error = getString(R.string.required_field)
            // Returns true only for empty input, after flagging the field; the request path
            // returns false.
            return true
        }

        return false
    }
}

fun Context.openPwdRecovery(
    mail: String?
) {
    val intent = Intent(this, PwdRecoveryActivity::class.java)
    // A null mail adds no extra, so the screen opens with an empty field.
    mail?.let { intent.putExtra(PwdRecoveryActivity.KEY_MAIL, it) }
    startActivity(intent)
}
