/*
 * Calls the community server through one Retrofit service that is built on first use and then
 * reused. login, pwdRecovery, logout and downloadCalendar all follow the same path. Each runs a
 * blocking execute() inside a GlobalScope coroutine and turns any thrown exception into a null
 * body. The outcome goes to a callback in a child coroutine on the main thread.
 */
package com.alletia.community.datamanager

import com.alletia.community.R
import com.alletia.community.datamanager.models.User
import com.alletia.community.datamanager.reponses.isOk
import com.alletia.community.datamanager.requests.LoginRequest
import com.alletia.community.datamanager.requests.LogoutRequest
import com.alletia.community.datamanager.requests.PwdRecoveryRequest
import com.alletia.community.objects.CommunityApplication
import com.alletia.community.objects.CommunityPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Read from the application's resources, so no Activity is needed to build the message.
 */
private fun connectionError() = CommunityApplication.instance.getString(R.string.connection_error)

/**
 * On OK the token is stored and the user handed on; otherwise the server's message, or a readable
 * one when the server can't be reached.
 */
fun login(mail: String, pwd: String, onDone: (Boolean, User?, String) -> Unit) = GlobalScope.launch {
    val body = try {
        // body() is null for an HTTP error status as well as after a caught exception, so both end
        // up as a missing body.
        getCommunityService().login(LoginRequest(mail, pwd)).execute().body()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    if (body.isOk()) {
        // The token is saved on the background thread before onDone is scheduled on the main
        // thread.
        CommunityPreferences.saveToken(body!!.token)
    }

    launch(Dispatchers.Main) {
        // Example: the server can't be reached, so body is null and onDone gets a null user and
        // the connection_error text.
        onDone(body.isOk(), body?.User, body?.message ?: connectionError())
    }
}

fun pwdRecovery(mail: String, onDone: (Boolean, String) -> Unit) = GlobalScope.launch {
    val body = try {
        getCommunityService().pwdRecovery(PwdRecoveryRequest(mail)).execute().body()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    launch(Dispatchers.Main) {
        onDone(body.isOk(), body?.message ?: connectionError())
    }
}

/**
 * Ends the stored token's session on the server.
 */
fun logout(onDone: (Boolean) -> Unit = {}) {
    // Built on the caller's thread before the coroutine starts, so endSession's clear() on the
    // following line cannot run before it.
    val request = LogoutRequest()
    GlobalScope.launch {
        val body = try {
            getCommunityService().logout(request).execute().body()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        launch(Dispatchers.Main) {
            onDone(body.isOk())
        }
    }
}

/**
 * Downloads the file into the app's cache; [onReady] gets it only when the download succeeded.
 */
fun downloadCalendar(url: String, onReady: (File) -> Unit) = GlobalScope.launch {
    val file = try {
        // Every download writes to the same cache file, calendar.ics, so it replaces the previous
        // one; use closes both streams even when the copy throws.
        getCommunityService().downloadFileWithDynamicUrlSync(url).execute().body()?.let { body ->
            File(CommunityApplication.instance.cacheDir, "calendar.ics").also { file ->
                body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    file?.let {
        launch(Dispatchers.Main) {
            onReady(it)
        }
    }
}

private var communityService: CommunityService? = null

private fun getCommunityService(): CommunityService {
    if (communityService == null) {
        // The base URL comes from the community_url string, with 60-second read, connect and write
        // timeouts; later calls reuse this instance.
        communityService = Retrofit.Builder()
            .baseUrl(CommunityApplication.instance.getString(R.string.community_url))
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()
            )
            .build()
            .create(CommunityService::class.java)
    }

    return communityService!!
}
