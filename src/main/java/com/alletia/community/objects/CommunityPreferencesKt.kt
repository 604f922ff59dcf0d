@file:JvmName("CommunityPreferencesKt")

package com.alletia.community.objects

internal const val KEY_TOKEN = "token"
internal const val KEY_USER = "user"
internal const val KEY_PWD = "password"
internal const val KEY_MAIL = "mail"
