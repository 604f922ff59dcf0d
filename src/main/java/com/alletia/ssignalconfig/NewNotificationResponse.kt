/*
 * Reply to the notification list call. isOk is true only when result is exactly OK, and array is
 * empty rather than null when no list was set.
 */
package com.alletia.ssignalconfig

import com.alletia.ssignalconfig.model.AirlaunchNotification

class NewNotificationResponse {
    private var result: String = "KO"
    private var arrayNotification: List<AirlaunchNotification>? = null
    val isOk: Boolean
        get() = "OK" == result

    val array: List<AirlaunchNotification>
        get() = arrayNotification ?: ArrayList()

}
