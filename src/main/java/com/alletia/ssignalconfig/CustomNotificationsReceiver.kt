/*
 * Broadcast receiver for notification clicks and receipts that registers itself for both actions
 * on construction, as not exported from Android 13 on. A click goes to the custom action first,
 * and handling stops there if that action returns true. Otherwise a webview code opens the
 * notification's value as a URI in an external viewer, and any other code is only logged. A
 * received notification goes only to the custom received action. The with methods replace these
 * hooks and return the receiver so calls can be chained.
 */
package com.alletia.ssignalconfig

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import com.alletia.skotlinextensions.dlog
import com.alletia.ssignalconfig.model.AirlaunchNotification

class CustomNotificationsReceiver(context: Context) : NotificationsReceiver(context.applicationContext.packageName) {

    /**
     * Click hook that runs before the built-in handling; returning true marks the click as
     * consumed. The default returns false, so the built-in handling runs.
     */
    private var customActions: AirlaunchNotification.(Context) -> Boolean = { false }

    /**
     * Receipt hook, which does nothing by default.
     */
    private var customReceivedActions: AirlaunchNotification.(Context) -> Unit = { }

    init {
        registerTo(context)
    }

    override fun onNotificationClicked(context: Context, notification: AirlaunchNotification) {
        if(customActions.invoke(notification, context)) {
            return
        }
        when (notification.code) {
            "webview" -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(notification.value)
                // The receiver's context is not an activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            else -> dlog("Code not controlled: ${notification.code}", "NotificationClickedReceiver")
        }
    }

    override fun onNotificationReceived(context: Context, notification: AirlaunchNotification) {
        customReceivedActions.invoke(notification, context)
    }

    /**
     * init already calls this, so each call made later registers this same receiver again for both
     * filters.
     */
    fun registerTo(context: Context) : CustomNotificationsReceiver {
        registerNotExported(context, IntentFilter(actionClickedNotification))
        registerNotExported(context, IntentFilter(actionReceivedNotification))
        return this
    }

    private fun registerNotExported(context: Context, filter: IntentFilter) {
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33, so older versions use the
        // overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, filter)
        }
    }

    fun withCustomAction(customAction: AirlaunchNotification.(Context) -> Boolean) : CustomNotificationsReceiver {
        customActions = customAction
        return this
    }

    fun withCustomReceivedAction(customAction: AirlaunchNotification.(Context) -> Unit) : CustomNotificationsReceiver {
        customReceivedActions = customAction
        return this
    }
}
