/*
 * Reads an iCalendar file in one pass at construction. Folded lines are joined, then the
 * properties of the first VEVENT are kept by name together with their parameters. buildIntent
 * later turns them into the calendar's insert intent, unescaping text and converting start and end
 * to milliseconds.
 */
package com.alletia.sutils.classes

import android.content.Intent
import android.provider.CalendarContract
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the first event (VEVENT) of an iCalendar file.
 */
class ICALParser(input: InputStream) {
    /** Property name → (parameters, value), e.g. DTSTART → ({TZID=Europe/Madrid}, 20261220T100000) */
    private val properties = HashMap<String, Pair<Map<String, String>, String>>()

    init {
        // Long lines are folded: a line that starts with a space or a tab continues the one before.
        val lines = mutableListOf<String>()
        // lineSequence splits on LF, CRLF and CR alike, and use closes the stream afterwards.
        input.bufferedReader().use { reader ->
            reader.lineSequence().forEach { line ->
                if ((line.startsWith(" ") || line.startsWith("\t")) && lines.isNotEmpty()) {
                    // Only the first character, the space or tab, is dropped before joining.
                    lines[lines.size - 1] = lines.last() + line.substring(1)
                } else {
                    lines.add(line)
                }
            }
        }
        var inEvent = false
        for (line in lines) {
            when {
                // The markers must match the whole line exactly, so lowercase or trailing spaces
                // are not recognised.
                line == "BEGIN:VEVENT" -> inEvent = true
                line == "END:VEVENT" -> if (inEvent) break
                inEvent && line.contains(':') -> {
                    val head = line.substringBefore(':').split(';')
                    // Example: LOCATION;LANGUAGE=en:Room 2 gives the name LOCATION, the parameters
                    // {LANGUAGE=en} and the value Room 2; parameter names are upper-cased and
                    // values kept.
                    val params = head.drop(1).associate { it.substringBefore('=').uppercase() to it.substringAfter('=') }
                    // putIfAbsent keeps the first line of each name, so a later line with the same
                    // name is ignored.
                    properties.putIfAbsent(head[0].uppercase(), params to line.substringAfter(':'))
                }
            }
        }
    }

    /**
     * Undoes the text escapes: backslash-n or backslash-N becomes a newline, and backslash-comma,
     * backslash-semicolon and a double backslash become a comma, a semicolon and one backslash.
     */
    private fun text(name: String): String? = properties[name]?.second
        ?.replace("\\n", "\n")?.replace("\\N", "\n")?.replace("\\,", ",")?.replace("\\;", ";")?.replace("\\\\", "\\")

    /**
     * True for VALUE=DATE or a value with no time part, and false when the property is missing.
     */
    private fun isAllDay(name: String) = properties[name]?.let { (params, value) ->
        params["VALUE"] == "DATE" || !value.contains('T')
    } ?: false

    /** Milliseconds of a DATE-TIME in UTC (…Z), in its TZID or in the device's zone; a DATE in UTC. */
    private fun time(name: String): Long? = properties[name]?.let { (params, value) ->
        val format = when {
            !value.contains('T') -> SimpleDateFormat("yyyyMMdd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            value.endsWith("Z") -> SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            else -> SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).apply {
                // An unknown TZID gives GMT, as TimeZone.getTimeZone does; without a TZID the
                // device's zone stays.
                params["TZID"]?.let { timeZone = TimeZone.getTimeZone(it) }
            }
        }
        // A value that doesn't fit its pattern makes parse throw ParseException, which leaves
        // buildIntent.
        format.parse(value)?.time
    }

    /**
     * An intent that opens the calendar's new-event screen filled with the event.
     */
    fun buildIntent(): Intent = Intent(Intent.ACTION_INSERT).apply {
        data = CalendarContract.Events.CONTENT_URI
        text("SUMMARY")?.let { putExtra(CalendarContract.Events.TITLE, it) }
        text("LOCATION")?.let { putExtra(CalendarContract.Events.EVENT_LOCATION, it) }
        text("DESCRIPTION")?.let { putExtra(CalendarContract.Events.DESCRIPTION, it) }
        time("DTSTART")?.let { putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it) }
        time("DTEND")?.let { putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it) }
        // Only DTSTART decides the all-day flag; the form of DTEND is not checked.
        if (isAllDay("DTSTART")) putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
    }
}
