/*
 * Formats ISO-8601 offset timestamps as display text in the fixed Asia/Kolkata zone, with English
 * time and date patterns. All parsing goes through parseInstant, which gives null for blank or
 * unparseable input. On that null, formatRelativeTime returns an empty string, and the other
 * formatters return the raw input or a simpler timestamp. formatRelativeTime falls back to
 * formatTimestamp once a day has passed. formatTimestamp and formatRange start with labels from
 * formatDay, which names today, tomorrow or yesterday against the current date in the same zone.
 */
package app.friends

import android.content.Context
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object RelativeTimeFormatter {
    val zone: ZoneId = ZoneId.of("Asia/Kolkata")
    val timeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
    val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE, d MMM", Locale.ENGLISH)

    /** Relative time of an `iso` instant: just now, minutes or hours ago, else the full timestamp. */
    fun formatRelativeTime(context: Context, iso: String): String {
        val now = Instant.now()
        val then = parseInstant(iso) ?: return ""
        // toMinutes truncates toward zero, so 89 seconds counts as 1 minute. A future instant
        // gives a negative count and shows as just now.
        val minutes = Duration.between(then, now).toMinutes()
        return when {
            minutes < 1 -> context.getString(R.string.friends_location_just_now)
            minutes < 60 -> context.getString(R.string.friends_location_minutes_ago, minutes.toInt())
            // The limit is 1440 minutes. For example, 1439 minutes gives 1439 / 60 = 23 hours ago,
            // and 1440 minutes uses the full timestamp.
            minutes < 24 * 60 -> context.getString(R.string.friends_location_hours_ago, (minutes / 60).toInt())
            else -> formatTimestamp(context, iso)
        }
    }

    /**
     * Returns the input unchanged when it cannot be parsed.
     */
    fun formatTime(iso: String): String = parseZonedDateTime(iso)?.let(timeFormat::format) ?: iso

    fun formatTimestamp(context: Context, iso: String): String {
        val time = parseZonedDateTime(iso) ?: return iso
        return "${formatDay(context, time)} · ${time.format(timeFormat)}"
    }

    /** Shows "all day" when the range runs from midnight to midnight over 24 hours, the two times after one
     * day label when both ends fall on the same day, else day label and time for each end. */
    fun formatRange(context: Context, startIso: String, endIso: String): String {
        val start = parseZonedDateTime(startIso) ?: return startIso
        val end = parseZonedDateTime(endIso) ?: return formatTimestamp(context, startIso)
        // Identical ends show one timestamp rather than a zero-length range.
        if (start == end) return formatTimestamp(context, startIso)
        // For example, midnight to the next midnight is all day. Midnight to midnight two days
        // later is 48 hours, so it gets two day labels instead.
        val isAllDay = start.toLocalTime().toSecondOfDay() == 0 &&
            end.toLocalTime().toSecondOfDay() == 0 &&
            Duration.between(start, end).toHours() == 24L
        if (isAllDay) return "${formatDay(context, start)} · ${context.getString(R.string.friends_event_all_day)}"
        // Dates are compared in the Kolkata zone, not in the offsets written in the strings.
        val sameDay = start.toLocalDate() == end.toLocalDate()
        return if (sameDay) {
            "${formatDay(context, start)} · ${start.format(timeFormat)} – ${end.format(timeFormat)}"
        } else {
            "${formatDay(context, start)} ${start.format(timeFormat)} – ${formatDay(context, end)} ${end.format(timeFormat)}"
        }
    }

    fun parseInstant(iso: String): Instant? {
        if (iso.isBlank()) return null
        // OffsetDateTime.parse needs an offset in the text, so a local date-time without one fails
        // and gives null.
        return runCatching { OffsetDateTime.parse(iso).toInstant() }.getOrNull()
    }

    fun parseZonedDateTime(iso: String): ZonedDateTime? =
        parseInstant(iso)?.atZone(zone)

    fun formatDay(context: Context, time: ZonedDateTime): String {
        // Takes today from the system clock in the fixed zone, not in the device's own zone.
        val today = LocalDate.now(zone)
        val day = time.toLocalDate()
        return when (day) {
            today -> context.getString(R.string.friends_event_today)
            today.plusDays(1) -> context.getString(R.string.friends_event_tomorrow)
            today.minusDays(1) -> context.getString(R.string.friends_event_yesterday)
            else -> time.format(dateFormat)
        }
    }
}
