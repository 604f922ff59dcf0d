@file:JvmName("ImageViewActivityKt")

package com.alletia.community.activities

const val KEY_URL = "url"
