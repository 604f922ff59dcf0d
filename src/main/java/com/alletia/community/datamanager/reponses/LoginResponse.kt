/*
 * Login reply adding a token and user to base result fields.
 */
package com.alletia.community.datamanager.reponses

import com.alletia.community.datamanager.models.User

data class LoginResponse(val token: String, val User: User): BaseResponse()
