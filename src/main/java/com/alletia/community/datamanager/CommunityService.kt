/*
 * A Retrofit interface: each call returns an unexecuted Call. The three POST methods send their
 * request objects as bodies to paths under access/. The GET method takes its whole address from
 * @Url and returns the raw body.
 */
package com.alletia.community.datamanager

import com.alletia.community.datamanager.reponses.BaseResponse
import com.alletia.community.datamanager.reponses.LoginResponse
import com.alletia.community.datamanager.requests.LoginRequest
import com.alletia.community.datamanager.requests.LogoutRequest
import com.alletia.community.datamanager.requests.PwdRecoveryRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface CommunityService {
    @POST("access/login")
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    @POST("access/logout")
    fun logout(@Body request: LogoutRequest): Call<BaseResponse>

    @POST("access/pwdRecovery")
    fun pwdRecovery(@Body request: PwdRecoveryRequest): Call<BaseResponse>

    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>
}
