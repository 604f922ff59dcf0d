/*
 * Configures the push pipeline once, at construction. The push server settings go into
 * AirlaunchPrefs, then OneSignal starts with handlers that turn each push into an
 * AirlaunchNotification. setAppVersion is a separate step that can be chained and sends the
 * segmentation tags.
 */
package com.alletia.ssignalconfig

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import com.onesignal.OneSignal
import com.alletia.ssignalconfig.classes.OneSignalActivity
import com.alletia.ssignalconfig.model.AirlaunchNotification
import java.util.Locale

/**
 * Sets up the push library: the settings of the push server (the app's airlaunch_push_url string
 * and the onesignal_app_id meta-data of its manifest) and the OneSignal SDK. An opened push goes to
 * [defaultHandler] with the activity in front, or null; a push that arrives while the app is in
 * front stays shown only when [showForegroundNotification] says so, and every arrival is broadcast
 * to the [NotificationsReceiver]s.
 */
class OneSignalAlletiaConfig(
    private val application: Application,
    private val defaultHandler: (AirlaunchNotification, Activity?) -> Boolean,
    private val showForegroundNotification: (AirlaunchNotification, Activity?) -> Boolean = { _, _ -> true }
) {
    init {
        // init comes first so the setters below write to prepared preferences.
        AirlaunchPrefs.init(application)
        AirlaunchPrefs.setPushUrl(application.getString(R.string.airlaunch_push_url))
        val metaData = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData
        // metaData is null when the manifest has none, and a missing key gives null; both end as
        // an empty app id.
        AirlaunchPrefs.setAppId(metaData?.getString("onesignal_app_id") ?: "")

        // With Notification display, OneSignal shows a push even while the app is in front, and
        // the received handler may then cancel it.
        OneSignal.startInit(application)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .setNotificationOpenedHandler { result ->
                result.notification.getAirlaunchNotification()?.let {
                    // A push that yields no AirlaunchNotification is ignored; otherwise the
                    // handler gets the foreground activity or null.
                    defaultHandler(it, OneSignalActivity.foreground)
                }
            }
            .setNotificationReceivedHandler { notification ->
                notification.getAirlaunchNotification()?.let {
                    // A push can only be cancelled when it arrives while the app is in focus and
                    // showForegroundNotification returns false.
                    if (notification.isAppInFocus && !showForegroundNotification(it, OneSignalActivity.foreground)) {
                        OneSignal.cancelNotification(notification.androidNotificationId)
                    }
                    application.sendBroadcast(Intent("${application.packageName}.RECEIVED_NOTIFICATION").apply {
                        // setPackage keeps the broadcast inside this app; the action is the
                        // package name followed by .RECEIVED_NOTIFICATION.
                        setPackage(application.packageName)
                        putExtra("clickedNotification", it)
                    })
                }
            }
            .init()
    }

    /**
     * Sends the tags that the push server segments by: Language, AppVersion and Username.
     */
    fun setAppVersion(version: String): OneSignalAlletiaConfig {
        OneSignal.sendTag("Language", Locale.getDefault().language)
        OneSignal.sendTag("AppVersion", version)
        // Username is read at call time, so a later login needs another call.
        OneSignal.sendTag("Username", AirlaunchPrefs.getUsername())
        return this
    }
}
