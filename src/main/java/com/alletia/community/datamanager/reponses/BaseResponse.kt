/*
 * Holds a server reply's result and message; isOk is true only when result is "OK", and false on
 * null.
 */
package com.alletia.community.datamanager.reponses

open class BaseResponse {
    var result: String? = null
    var strMsg: String? = null

    val message: String
        get() = if (strMsg != null && strMsg!!.isNotEmpty()) strMsg!! else ""
}

fun BaseResponse?.isOk() : Boolean = this?.result == "OK"
