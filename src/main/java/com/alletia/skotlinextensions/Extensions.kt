/*
 * Small helpers: a runner that swallows exceptions, debug logging, a capital first letter, and
 * date conversion with a pattern.
 */
package com.alletia.skotlinextensions

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Runs [block] on the receiver; an exception it throws is logged, not passed on.
 */
inline fun <T> T.tc(block: T.() -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        // Only Exception is caught, so an Error such as OutOfMemoryError still propagates.
        Log.e("tc", "Error: ${e.localizedMessage}", e)
    }
}

fun dlog(message: String, tag: String) {
    Log.d(tag, message)
}

/**
 * "hello" becomes "Hello", and an empty string comes back unchanged.
 */
fun String.capitalizeFirst(): String = replaceFirstChar { it.titlecase(Locale.getDefault()) }

fun String.toDate(pattern: String): Date = SimpleDateFormat(pattern, Locale.getDefault()).parse(this)!!

fun Date.toString(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)
