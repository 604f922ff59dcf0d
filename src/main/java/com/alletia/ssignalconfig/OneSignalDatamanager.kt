/*
 * Talks to the push server and to the local notification store. Server calls go through one cached
 * Retrofit service and OkHttp client, run their blocking execute() in GlobalScope and report on
 * the main thread. Each request carries lastUpdate, app id, device language and sdid from
 * AirlaunchPrefs. The Room calls also run in GlobalScope, and each function returns its Job, which
 * getNewNotifications joins to keep its steps in order.
 */
package com.alletia.ssignalconfig

import android.content.Context
import androidx.lifecycle.LiveData
import com.alletia.ssignalconfig.model.AirlaunchCategory
import com.alletia.ssignalconfig.model.AirlaunchNotification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

fun getNotificationCount(onReady: (Int) -> Unit) = GlobalScope.launch {
    val response = try {
        // execute() blocks, so the call runs on GlobalScope's background dispatcher and only the
        // callback moves to the main thread.
        getAirlaunchService().notificationCount(
                AirlaunchBaseRequest(AirlaunchPrefs.getLastUpdate(), AirlaunchPrefs.getAppId(), Locale.getDefault().language, AirlaunchPrefs.getSdid())
        ).execute()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    launch(Dispatchers.Main) {
        // A thrown exception, an error response or a missing body all report a count of 0.
        onReady(response?.body()?.count ?: 0)
    }
}

fun getNewNotifications(context: Context, onDone: () -> Unit) = GlobalScope.launch {
    val response = try {
        getAirlaunchService().notificationList(
                AirlaunchBaseRequest(AirlaunchPrefs.getLastUpdate(), AirlaunchPrefs.getAppId(), Locale.getDefault().language, AirlaunchPrefs.getSdid())
        ).execute()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    // With no body or no array, nothing is saved and lastUpdate is kept, so the next call asks
    // from the same point; onDone still runs. An empty array still goes through saveNotifications,
    // which marks every stored row read.
    response?.body()?.array?.let {
        // Every fetched notification is flagged new before saving, while the older stored ones are
        // marked read.
        it.forEach { notification ->
            notification.new = true
        }

        // saveNotifications starts its own coroutine; it is awaited, so lastUpdate and onDone come
        // after the rows are stored.
        saveNotifications(context, it).join()

        // The first notification's date is used as the starting point of the next request
        if (it.isNotEmpty()) {
            AirlaunchPrefs.setLastUpdate(it[0].date)
        }
    }

    launch(Dispatchers.Main) {
        onDone()
    }
}

/**
 * lang is worked out on each call, so a changed device language applies to the next call that uses
 * the default.
 */
fun getAirlaunchCategories(lang: String = Locale.getDefault().language, onReady: (List<AirlaunchCategory>, Boolean, String?) -> Unit) = GlobalScope.launch {
    val response = try {
        getAirlaunchService().categoryList(
                AirlaunchCategoriesRequest(lang)
        ).execute()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    launch(Dispatchers.Main) {
        // On failure the callback gets an empty list, false and a null message; success requires
        // result to equal "OK".
        onReady(response?.body()?.arrayCategory ?: emptyList(), response?.body()?.result == "OK", response?.body()?.strMsg)
    }
}

private var pushService: AirlaunchService? = null

private fun getAirlaunchService(): AirlaunchService {
    // Built once and reused, so pushUrl is read only on the first call; later changes to it are
    // not applied.
    if (pushService == null) {
        pushService = Retrofit.Builder()
                .baseUrl(AirlaunchPrefs.getPushUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpClient())
                .build()
                .create(AirlaunchService::class.java)
    }

    return pushService!!
}

private var mHttpClient: OkHttpClient? = null
/**
 * One client, built on first use and shared by every push-server call, with 60-second timeouts.
 */
private fun getHttpClient(): OkHttpClient {
    if (mHttpClient == null) {
        mHttpClient = OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
    }

    return mHttpClient!!
}

fun getNotificationsLive(context: Context, onReady: (LiveData<List<AirlaunchNotification>>) -> Unit) = GlobalScope.launch {

    // getAllLive only builds the LiveData, and Room runs the query when it is observed. The
    // callback moves to the main thread, where observe has to be called.
    val live = AirlaunchDB.getDatabase(context).notificationsDao().getAllLive()

    launch(Dispatchers.Main) {
        onReady(live)
    }
}

fun markAllNotificationsAsRead(context: Context) = GlobalScope.launch {
    // Room refuses queries on the main thread unless told otherwise, which is why these DAO calls
    // run inside GlobalScope.
    val dao = AirlaunchDB.getDatabase(context).notificationsDao()
    dao.markAllAsRead()
}

fun saveNotifications(context: Context, notifications: List<AirlaunchNotification>) = GlobalScope.launch {
    val dao = AirlaunchDB.getDatabase(context).notificationsDao()

    // Stored notifications are marked as read before the new ones are saved
    dao.markAllAsRead()
    // save replaces a row with the same id, so a refetched notification overwrites the stored one,
    // isNew included.
    dao.save(notifications)
}

fun deleteNotifications(context: Context, notifications: List<AirlaunchNotification>) = GlobalScope.launch {
    val dao = AirlaunchDB.getDatabase(context).notificationsDao()

    // Rows are matched by their primary key, id, and entries with no stored match delete nothing.
    dao.delete(notifications)
}
