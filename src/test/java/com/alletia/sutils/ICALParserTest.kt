/*
 * Feeds ICALParser an iCalendar text and checks the calendar insert intent it builds: only the
 * first VEVENT is read, and absent properties add no extra.
 */
package com.alletia.sutils

import android.provider.CalendarContract
import com.alletia.sutils.classes.ICALParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ICALParserTest {
    /**
     * Lines are joined with CRLF, the iCalendar line ending, so folded lines unfold as they would
     * in a real file.
     */
    private fun parse(vararg lines: String) = ICALParser(lines.joinToString("\r\n").byteInputStream()).buildIntent()

    @Test
    fun readsOnlyTheFirstEventWithFoldedLinesEscapesAndTimeZones() {
        val intent = parse(
            "BEGIN:VCALENDAR", "SUMMARY:Not an event", "BEGIN:VEVENT",
            "SUMMARY:Assembly\\, yearly", "DTSTART;TZID=Europe/Madrid:20261220T180000",
            "DTEND:20261220T190000Z", "DESCRIPTION:First line\\nsecond", " continued",
            "END:VEVENT", "BEGIN:VEVENT", "SUMMARY:Second", "END:VEVENT", "END:VCALENDAR"
        )
        assertEquals("Assembly, yearly", intent.getStringExtra(CalendarContract.Events.TITLE))
        // The leading space of the continued line folds it onto DESCRIPTION with the space
        // dropped, hence secondcontinued.
        assertEquals("First line\nsecondcontinued", intent.getStringExtra(CalendarContract.Events.DESCRIPTION))
        // 18:00 in Europe/Madrid is 17:00 UTC here, so the begin lies exactly two hours (7200000
        // ms) before the end, which is given in UTC as 19:00Z.
        assertEquals(1797786000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(1797793200000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertFalse(intent.hasExtra(CalendarContract.Events.EVENT_LOCATION))
        assertFalse(intent.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY))
    }

    @Test
    fun aDateWithoutTimeIsAnAllDayEvent() {
        val intent = parse("BEGIN:VEVENT", "SUMMARY:Holiday", "DTSTART;VALUE=DATE:20261225", "END:VEVENT")
        assertTrue(intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false))
        // The expected value is a whole multiple of 86400000, so a bare date starts at midnight
        // UTC.
        assertEquals(1798156800000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
    }
}
