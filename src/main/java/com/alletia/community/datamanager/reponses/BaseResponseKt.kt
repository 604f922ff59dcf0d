package com.alletia.community.datamanager.reponses

fun BaseResponse?.isOk() : Boolean = this?.result == "OK"
