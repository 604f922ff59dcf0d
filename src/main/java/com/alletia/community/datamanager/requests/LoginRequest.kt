/*
 * Login payload carrying mail and password on top of BaseRequest.
 */
package com.alletia.community.datamanager.requests

data class LoginRequest (val strMail: String, val strPwd: String) : BaseRequest()
