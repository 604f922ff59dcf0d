package com.alletia.ssignalconfig.model

/**
 * A row of category/list.
 */
data class AirlaunchCategory(val id: Int, val strName: String)
