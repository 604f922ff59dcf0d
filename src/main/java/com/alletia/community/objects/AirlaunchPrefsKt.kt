@file:JvmName("AirlaunchPrefsKt")

package com.alletia.community.objects

internal const val KEY_SDID = "sdid"
internal const val KEY_DATE = "lastUpdate"
