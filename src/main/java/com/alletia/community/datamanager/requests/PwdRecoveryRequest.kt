/*
 * Password recovery payload carrying only the account mail address.
 */
package com.alletia.community.datamanager.requests

data class PwdRecoveryRequest (val strMail: String) : BaseRequest()
