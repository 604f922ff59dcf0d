/*
 * Wraps BiometricPrompt in a single call that shows the prompt and reports only success.
 */
package com.alletia.skotlinextensions

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Asks for the user's fingerprint; [onSuccess] runs once it is recognised.
 */
fun FragmentActivity.showBiometricPrompt(
    title: String,
    negativeText: String,
    onSuccess: () -> Unit
) {
    // The main executor runs the callback on the main thread. Errors, cancels and failed attempts
    // keep the base callback's empty handlers, so nothing is called for them.
    val prompt = BiometricPrompt(this, ContextCompat.getMainExecutor(this),
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }
        })
    prompt.authenticate(
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(negativeText)
            .build()
    )
}
