/*
 * Checks that once OneSignal has a user id, the ids callback stores it in AirlaunchPrefs as the
 * sdid, together with a 14-digit last-update stamp.
 */
package com.onesignal

import android.os.Looper
import com.alletia.ssignalconfig.AirlaunchPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// In OneSignal's package: what it does once the device has its push id is package-private.
@RunWith(RobolectricTestRunner::class)
class PushIdsTest {
    @Test
    fun theIdsThatTheAppStoresAtStartAreTheLibrarys() {
        OneSignal.saveUserId("player-1")
        try {
            OneSignal.fireIdsAvailableCallback()
            // The callback's work is handled on the main looper, so it must run before the checks.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("player-1", AirlaunchPrefs.getSdid())
            assertTrue(AirlaunchPrefs.getLastUpdate().matches(Regex("\\d{14}")))
        } finally {
            // Cleared so that the saved id does not leak into other tests.
            OneSignal.saveUserId(null)
        }
    }
}
