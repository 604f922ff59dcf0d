/*
 * Kotlin shorthands for common view work: visibility, click and Done-key listeners, Glide image
 * loading, animated constraint changes, toolbar setup and a one-button dialog.
 */
package com.alletia.skotlinextensions

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * GONE also takes the view out of the layout, unlike INVISIBLE.
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * Shows the view when [condition] holds, and then runs [onVisible]; hides it otherwise.
 */
fun View.visibleIf(condition: Boolean, onVisible: () -> Unit = {}) {
    // onVisible runs after the view is shown, so it can rely on the view being visible.
    if (condition) {
        visible()
        onVisible()
    } else {
        gone()
    }
}

fun View.onClick(action: () -> Unit) {
    setOnClickListener { action() }
}

/**
 * Runs [action] when the keyboard's Done key is pressed; its result tells whether the event was
 * handled.
 */
fun EditText.setOnEditorAction(action: () -> Boolean) {
    // Any other action returns false, so the editor's default handling runs for it.
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) action() else false
    }
}

fun ImageView.loadUrl(url: String) {
    Glide.with(this).load(url).into(this)
}

/**
 * Clones the layout's constraints, lets [onReady] change them and applies them in a transition of
 * [duration] ms, together with the view changes that [animation] makes.
 */
fun ConstraintLayout.animateSetChanges(
    duration: Long,
    animation: () -> Unit = {},
    onReady: (ConstraintSet) -> Unit
) {
    val set = ConstraintSet()
    set.clone(this)
    onReady(set)
    // beginDelayedTransition must come before applyTo and animation(), because it records the
    // current state and then animates the changes that follow.
    TransitionManager.beginDelayedTransition(this, AutoTransition().setDuration(duration))
    set.applyTo(this)
    animation()
}

/**
 * Makes the toolbar the activity's action bar and hands that bar on.
 */
fun Toolbar.setup(activity: AppCompatActivity, onReady: (ActionBar) -> Unit = {}) {
    activity.setSupportActionBar(this)
    // onReady is skipped if no support action bar comes back.
    activity.supportActionBar?.let(onReady)
}

/**
 * Shows the text in a dialog with an OK button.
 */
fun String.alertDialog(context: Context, style: Int): AlertDialog =
    AlertDialog.Builder(context, style)
        .setMessage(this)
        .setPositiveButton(android.R.string.ok, null)
        .show()
