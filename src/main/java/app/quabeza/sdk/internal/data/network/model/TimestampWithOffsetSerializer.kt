/*
 * Converts OffsetDateTime to and from one string for kotlinx.serialization, with a single pattern
 * formatter shared by both directions; reading never throws, since any failure is logged and
 * replaced by the current time.
 */
package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.utils.SLog
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class TimestampWithOffsetSerializer : KSerializer<OffsetDateTime> {
    /**
     * withZone makes formatting shift the instant into the system default zone, so output carries
     * the device's offset in ZZZ form, such as +0100, not the value's own offset.
     */
    private val formatter = DateTimeFormatter
        .ofPattern("yyyy-MM-dd'T'HH:mm:ssZZZ")
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())

    override fun serialize(encoder: Encoder, value: OffsetDateTime) {
        encoder.encodeString(formatter.format(value))
    }

    override fun deserialize(decoder: Decoder): OffsetDateTime {
        var str = ""
        try {
            str = decoder.decodeString()
            return OffsetDateTime.from(formatter.parse(str))
        } catch (e: Exception) {
            SLog.error("Could not parse date: $str", e)
            return OffsetDateTime.now()
        }
    }

    override val descriptor: SerialDescriptor
        = PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)
}
