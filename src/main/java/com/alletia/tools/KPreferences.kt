/*
 * Keeps strings and Gson-encoded objects under keys in a private SharedPreferences file, looking
 * the file up again on every access through the context and name the subclass gives, and queueing
 * every write with apply instead of waiting for it.
 */
package com.alletia.tools

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * A named SharedPreferences file, opened through the context that the subclass gives.
 */
abstract class KPreferences {
    abstract fun getAppContext(): Context
    abstract fun getPreferencesName(): String

    private val preferences: SharedPreferences
        get() = getAppContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * Gives null when the key is absent; stored text that is not valid JSON for the type makes
     * Gson throw.
     */
    fun <T> getJson(key: String, type: Class<T>): T? = getString(key)?.let { Gson().fromJson(it, type) }

    fun putJson(key: String, value: Any) {
        put(key, Gson().toJson(value))
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
