/*
 * Request body for the notification list and count calls, with the token defaulting to the stored
 * app id.
 */
package com.alletia.ssignalconfig

data class AirlaunchBaseRequest(
    val strDate: String,
    val strToken: String = AirlaunchPrefs.getAppId(),
    val strLang: String,
    val sdid: String,
    val strPlatform: String = "android"
)
