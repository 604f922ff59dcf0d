/*
 * Stores the running Application in app during onCreate; reading app before that throws, because
 * it is lateinit.
 */
package com.alletia.ssignalconfig.classes

import android.app.Application

/**
 * The application that the push library starts from when no activity is at hand.
 */
open class OneSignalApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        lateinit var app: OneSignalApplication
    }
}
