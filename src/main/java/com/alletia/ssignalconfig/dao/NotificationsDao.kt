/*
 * Room access to the stored AirlaunchNotification rows; Room generates the implementation from
 * these annotations.
 */
package com.alletia.ssignalconfig.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.alletia.ssignalconfig.model.AirlaunchNotification

@Dao
interface NotificationsDao {
    /** Newest first */
    @Query("SELECT * FROM AirlaunchNotification ORDER BY date DESC")
    fun getAllLive(): LiveData<List<AirlaunchNotification>>

    /**
     * Updates every row; called with true, it marks every row as new instead.
     */
    @Query("UPDATE AirlaunchNotification SET isNew = :isNew")
    fun markAllAsRead(isNew: Boolean = false)

    /**
     * REPLACE means a row whose id already exists is overwritten by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(notifications: List<AirlaunchNotification>)

    @Delete
    fun delete(notifications: List<AirlaunchNotification>)
}
