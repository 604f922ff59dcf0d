/*
 * Tags the OneSignal user with app data, converts a OneSignal notification payload into an
 * AirlaunchNotification, and starts an activity from notification handling. The conversion takes
 * the first key of the payload's additional data as the action code and that key's string as its
 * value. When both are empty, it falls back to the launch URL as a webview action. The activity
 * helper uses the application context when no context is given.
 */
package com.alletia.ssignalconfig

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.onesignal.OSNotification
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import com.alletia.skotlinextensions.toString
import com.alletia.ssignalconfig.classes.OneSignalApplication
import com.alletia.ssignalconfig.model.AirlaunchNotification
import java.util.Date
import java.util.Locale

@Deprecated("Fer servir la extensió de Application")
fun oneSignalAlletiaConfig(
    appVersion: String,
    language: String = Locale.getDefault().language,
    username: String = ""
) {
    OneSignal.sendTag("Language", language)
    OneSignal.sendTag("AppVersion", appVersion)
    OneSignal.sendTag("Username", username)
}

/**
 * Sends the username tag to OneSignal and also stores it in AirlaunchPrefs.
 */
fun airlaunchUsername(username: String = "") {
    OneSignal.sendTag("Username", username)
    AirlaunchPrefs.setUsername(username)
}

/**
 * Extensions
 */

/** The flag that [AirlaunchNotification.isNew] reads */
var AirlaunchNotification.new: Boolean
    get() = isNew
    set(value) {
        isNew = value
    }

fun OSNotification?.getAirlaunchNotification() = this?.payload.getAirlaunchNotification()
fun OSNotificationPayload?.getAirlaunchNotification() = this?.let {
    var action = ""
    try {
        // Only the first key is read; a null or empty data object throws, and the action stays
        // empty.
        action = it.additionalData.keys().next()
    } catch (e: Exception) {
    }

    var extra = try {
        // Any failure reading the value leaves extra empty.
        if (action.isNotEmpty()) it.additionalData.getString(action) else ""
    } catch (e: Exception) {
        ""
    }

    // Without custom data, fall back to the launch URL and open it in a webview
    if (action.isEmpty() && extra.isEmpty()) {
        it.launchURL?.let {
            action = "webview"
            extra = it
        }
    }

    // The date is the time this conversion runs, not when the notification was sent.
    AirlaunchNotification(
        id = it.notificationID,
        descripcio = it.body ?: "",
        title = it.title ?: "",
        date = Date().toString("yyyyMMddHHmmss"),
        code = action,
        value = extra,
        urlImg = it.bigPicture ?: "",
        isNew = false
    )
}

inline fun <reified T : Activity> Context?.openFromOneSignal(options: Bundle? = null, init: Intent.() -> Unit = {}) {
    val intent = Intent(this ?: OneSignalApplication.app, T::class.java).apply(init)
    // Starting an activity from the application context needs a new task, so the flag is added
    // only in that case.
    if (this == null) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    // The options bundle is passed only on API 16 and later; older versions drop it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        (this ?: OneSignalApplication.app).startActivity(intent, options)
    else
        (this ?: OneSignalApplication.app).startActivity(intent)
}
