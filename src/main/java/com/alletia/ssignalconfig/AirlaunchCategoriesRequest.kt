/*
 * Request body for the category list call, with the token defaulting to the stored app id.
 */
package com.alletia.ssignalconfig

data class AirlaunchCategoriesRequest(
    val strLang: String,
    val strToken: String = AirlaunchPrefs.getAppId()
)
