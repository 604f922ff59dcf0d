/*
 * Retrofit endpoints that post JSON bodies relative to the service's base URL. Each method returns
 * an unexecuted Call that the caller must execute or enqueue. The category list takes the language
 * and token body, while notification list and count share the base request.
 */
package com.alletia.ssignalconfig

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AirlaunchService {
    @POST("category/list")
    fun categoryList(@Body request: AirlaunchCategoriesRequest, @Header("Content-Type") contentType: String = "application/json") : Call<CategoryListResponse>

    @POST("notification/list")
    fun notificationList(@Body request: AirlaunchBaseRequest, @Header("Content-Type") contentType: String = "application/json") : Call<NewNotificationResponse>

    @POST("notification/count")
    fun notificationCount(@Body request: AirlaunchBaseRequest, @Header("Content-Type") contentType: String = "application/json") : Call<CountResponse>
}
