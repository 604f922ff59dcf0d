@file:JvmName("PwdRecoveryActivityKt")

package com.alletia.community.activities

import android.content.Context
import android.content.Intent

fun Context.openPwdRecovery(
    mail: String?
) {
    val intent = Intent(this, PwdRecoveryActivity::class.java)
    // A null mail adds no extra, so the screen leaves the field untouched.
    mail?.let { intent.putExtra(PwdRecoveryActivity.KEY_MAIL, it) }
    startActivity(intent)
}
