/*
 * Room database holding the stored notification rows. It is built lazily on the first getDatabase
 * call from the given context, and later calls return that same instance.
 */
package com.alletia.ssignalconfig

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.alletia.ssignalconfig.dao.NotificationsDao
import com.alletia.ssignalconfig.model.AirlaunchNotification

@Database(entities = [AirlaunchNotification::class], version = 1, exportSchema = false)
abstract class AirlaunchDB : RoomDatabase() {
    abstract fun notificationsDao(): NotificationsDao

    companion object {
        private var db: AirlaunchDB? = null

        fun getDatabase(context: Context) : AirlaunchDB {
            if (db == null) {
                db = Room.databaseBuilder(
                    context,
                    AirlaunchDB::class.java, "airlaunchDB.db"
                ).fallbackToDestructiveMigration().build()
            }
            db?.let {
                return it
            } ?: throw NullPointerException()
        }
    }
}
