/*
 * Converts OffsetDateTime values to and from strings in one fixed pattern with second precision
 * and an offset, as a kotlinx.serialization serializer. Decoding never throws: an unparseable
 * string is logged and replaced with the current time.
 */
package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.utils.SLog
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Custom timestamp serializer for the format used by the API.
 */
class ISO8601TimestampSerializer : KSerializer<OffsetDateTime> {
    /**
     * withZone makes formatting convert each value to UTC first, so written strings carry a zero
     * offset.
     */
    private val formatter =
        DateTimeFormatter.ofPattern(FORMAT).withZone(ZoneId.of("UTC"))

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: OffsetDateTime) {
        encoder.encodeString(formatter.format(value))
    }

    override fun deserialize(decoder: Decoder): OffsetDateTime {
        // Declared outside the try so the log line can show the raw input; it stays empty if
        // decodeString itself fails.
        var dateString = ""
        return try {
            dateString = decoder.decodeString()
            OffsetDateTime.from(formatter.parse(dateString))
        } catch (e: Exception) {
            SLog.error("Could not parse date: $dateString", e)
            OffsetDateTime.now()
        }
    }

    private companion object {
        private const val FORMAT: String = "yyyy-MM-dd'T'HH:mm:ssX"
    }
}
