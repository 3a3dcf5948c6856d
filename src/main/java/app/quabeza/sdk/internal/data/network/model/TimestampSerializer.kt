/*
 * Converts LocalDateTime to and from a JSON string with microsecond precision, using one formatter
 * for both directions. Decoding never throws a parse error outward: bad input is logged and
 * replaced by the current time.
 */
package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.utils.SLog
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class TimestampSerializer : KSerializer<LocalDateTime> {
    /**
     * The pattern demands exactly six fraction digits, so a string with three digits, or with a
     * trailing zone offset, fails parsing and takes the fallback path.
     */
    private val formatter = DateTimeFormatter
        .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        encoder.encodeString(formatter.format(value))
    }

    override fun deserialize(decoder: Decoder): LocalDateTime {
        // Declared outside try so the log shows the raw text; it stays empty if decodeString
        // itself fails.
        var date = ""
        try {
            date = decoder.decodeString()
            return LocalDateTime.from(formatter.parse(date))
        } catch (e: Exception) {
            SLog.error("Could not parse date: $date", e)
            return LocalDateTime.now()
        }
    }
}
