/*
 * Turns notification broadcasts into calls to two abstract callbacks that a subclass implements.
 * Both action strings come from the package name the receiver is built with.
 * notificationClickedSend builds its intent with the same action format and extra key, so a
 * receiver built with the same package name matches it.
 */
package com.alletia.ssignalconfig

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alletia.skotlinextensions.dlog
import com.alletia.skotlinextensions.tc
import com.alletia.ssignalconfig.model.AirlaunchNotification

abstract class NotificationsReceiver(private val packageName: String) :
    BroadcastReceiver() {

    /**
     * For the package "com.example.app" this gives "com.example.app.CLICKED_NOTIFICATION", the
     * same string that notificationClickedSend sets.
     */
    val actionClickedNotification: String by lazy { "$packageName.CLICKED_NOTIFICATION" }
    val actionReceivedNotification: String by lazy { "$packageName.RECEIVED_NOTIFICATION" }

    abstract fun onNotificationClicked(context: Context, notification: AirlaunchNotification)
    abstract fun onNotificationReceived(context: Context, notification: AirlaunchNotification)

    /**
     * Any action other than the two built here is logged and ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
        tc {
            val action = intent.action
            when {
                action == actionClickedNotification -> {
                    val clickedNotification: AirlaunchNotification =
                            intent.getParcelableExtra("clickedNotification")

                    onNotificationClicked(context, clickedNotification)
                }
                action == actionReceivedNotification -> {
                    val receivedNotification: AirlaunchNotification =
                            intent.getParcelableExtra("clickedNotification")

                    onNotificationReceived(context, receivedNotification)
                }
                else -> dlog("Unknown action: ${intent.action}", "NotificationClickedReceiver")
            }
        }
    }
}

/**
 * Sends a broadcast that any receiver registered for the action can receive; the caller's
 * packageName alone decides which receivers match.
 */
fun Context.notificationClickedSend(notification: AirlaunchNotification, packageName: String) {
    sendBroadcast(Intent().apply {
        action = "$packageName.CLICKED_NOTIFICATION"
        putExtra("clickedNotification", notification)
    })
}
