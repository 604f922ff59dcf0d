/*
 * Gives every Activity typed properties for the password-recovery screen's views, each getter
 * running findViewById anew on every read, so they are usable only once a layout with these ids is
 * set.
 */
package kotlinx.android.synthetic.main.activity_pwd_recovery

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alletia.community.R
import com.alletia.sbaseobjects.views.SProgressBar
import com.google.android.material.textfield.TextInputEditText

// The views of activity_pwd_recovery, as the Kotlin Android Extensions plugin gave them.

val Activity.mailEditText: TextInputEditText
    get() = findViewById(R.id.mailEditText)

val Activity.recoverySentText: TextView
    get() = findViewById(R.id.recoverySentText)

val Activity.recoverButton: Button
    get() = findViewById(R.id.recoverButton)

val Activity.back: ImageView
    get() = findViewById(R.id.back)

/**
 * The declared type fixes the cast, so the loading id must name an SProgressBar.
 */
val Activity.loading: SProgressBar
    get() = findViewById(R.id.loading)
