/*
 * Starts app-wide services once per process: it publishes itself as instance, starts Flurry,
 * stores the OneSignal id and first callback time, routes opened notifications to WebviewActivity
 * and enables Stetho. foregroundActivity, which the activities keep up to date, decides what
 * showForegroundNotification returns.
 */
package com.alletia.community.objects

import android.content.Intent
import android.os.Build
import android.util.Log
import com.facebook.stetho.Stetho
import com.flurry.android.FlurryAgent
import com.onesignal.OneSignal
import com.alletia.skotlinextensions.toString
import com.alletia.community.activities.KEY_PUSH_URL
import com.alletia.community.activities.WebviewActivity
import com.alletia.ssignalconfig.OneSignalAlletiaConfig
import com.alletia.ssignalconfig.classes.OneSignalApplication
import java.util.Calendar

class CommunityApplication : OneSignalApplication() {
    override fun onCreate() {
        super.onCreate()
        // Set first: both preference stores take their context from instance, and reading an unset
        // lateinit throws.
        instance = this

        if ("YOUR_FLURRY_API_KEY".isNotEmpty()) {
            FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true)
                    .withLogLevel(Log.VERBOSE)
                    .build(this, "YOUR_FLURRY_API_KEY")
        }

        // Stores the OneSignal user id on every callback; lastUpdate is written only while it is
        // still empty.
        OneSignal.idsAvailable { userId, registration ->
            AirlaunchPrefs.sdid = userId
            if (AirlaunchPrefs.lastUpdate == "") {
                val calendar = Calendar.getInstance()
                AirlaunchPrefs.lastUpdate = calendar.time.toString("yyyyMMddHHmmss")
            }
        }

        OneSignalAlletiaConfig(this,
                defaultHandler = { notification, context ->
                    when (notification.code) {
                        "url", "webview" -> {
                            val finalContext = context ?: OneSignalApplication.app
                            val i = Intent(finalContext, WebviewActivity::class.java).apply {
                                putExtra(KEY_PUSH_URL, notification.value)
                            }
                            // Required because the context may be the application rather than an
                            // activity, which is the fallback above.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // startActivity with an options bundle exists only from API 16, so
                            // older devices use the plain call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                finalContext.startActivity(i, null)
                            else
                                finalContext.startActivity(i)
                        }
                        else -> {
                            // Any other notification opens the web view without a URL
                            val finalContext = context ?: OneSignalApplication.app
                            val i = Intent(finalContext, WebviewActivity::class.java)
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                finalContext.startActivity(i, null)
                            else
                                finalContext.startActivity(i)
                        }
                    }
                    true
                },
                showForegroundNotification =  { _, _ ->
                    isAppForeground()
                }).setAppVersion("1.0.2")

        Stetho.initializeWithDefaults(this)
    }

    companion object {
        lateinit var instance: CommunityApplication
        /**
         * Null when no CommunityActivity is between resume and pause.
         */
        var foregroundActivity: CommunityActivity? = null

        fun isAppForeground() : Boolean {
            return foregroundActivity != null
        }
    }
}
