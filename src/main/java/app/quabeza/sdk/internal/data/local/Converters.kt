/*
 * Room type converters that store a LocalDateTime as text in a fixed pattern with six fraction
 * digits and read it back; null passes through unchanged in both directions.
 */
package app.quabeza.sdk.internal.data.local

import androidx.room.TypeConverter
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

internal class Converters {
    private val formatter =
        DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault())

    @TypeConverter
    fun parseDateTime(string: String?): LocalDateTime? {
        if (string == null) {
            return null
        }
        // Throws DateTimeParseException when the text does not match the pattern exactly,
        // including all six fraction digits.
        return LocalDateTime.from(formatter.parse(string))
    }

    @TypeConverter
    fun formatDateTime(time: LocalDateTime?): String? {
        if (time == null) {
            return null
        }
        return formatter.format(time)
    }
}
