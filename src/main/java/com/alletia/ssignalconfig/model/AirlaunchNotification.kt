/*
 * A Room entity keyed by id that also travels in Intents as a Parcelable, packing its seven
 * strings and the isNew flag by hand.
 */
package com.alletia.ssignalconfig.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A notification as notification/list sends it and as it is stored; [new] marks one that came in
 * with the latest fetch. The date is yyyyMMddHHmmss.
 */
@Entity
data class AirlaunchNotification(
    @PrimaryKey val id: String,
    val title: String,
    val descripcio: String,
    val date: String,
    val code: String,
    val value: String,
    val urlImg: String,
    var isNew: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The strings go in constructor order as one list, then isNew as 1 or 0.
        parcel.writeStringList(listOf(id, title, descripcio, date, code, value, urlImg))
        parcel.writeInt(if (isNew) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * lookups need.
     */
    companion object CREATOR : Parcelable.Creator<AirlaunchNotification> {
        override fun createFromParcel(parcel: Parcel): AirlaunchNotification {
            val s = ArrayList<String>().also { parcel.readStringList(it) }
            // Indices 0 to 6 must follow writeToParcel's order, so a new field needs both sides
            // changed.
            return AirlaunchNotification(s[0], s[1], s[2], s[3], s[4], s[5], s[6], parcel.readInt() == 1)
        }

        override fun newArray(size: Int): Array<AirlaunchNotification?> = arrayOfNulls(size)
    }
}
