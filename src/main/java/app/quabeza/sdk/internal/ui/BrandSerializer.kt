/*
 * Decodes a JSON brand field into one String, whether the field is a plain string or an object
 * carrying a "name" member, and always encodes it back as a plain string. An object therefore
 * round-trips as just its name. Any decoder other than a JSON one makes deserialize throw.
 */
package app.quabeza.sdk.internal.ui

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

object BrandSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Brand", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String {
        return if (decoder is JsonDecoder) {
            val element = decoder.decodeJsonElement()
            when (element) {
                is JsonPrimitive -> {
                    // A JSON null has no content, so it becomes an empty string rather than null.
                    element.contentOrNull ?: ""
                }
                is JsonObject -> {
                    // A missing "name" gives an empty string, but a "name" holding an object or
                    // array makes jsonPrimitive throw, and a JSON null there yields its literal
                    // content.
                    element["name"]?.jsonPrimitive?.content ?: ""
                }
                else -> ""
            }
        } else {
            throw IllegalStateException("This serializer can only be used with JSON")
        }
    }

    /**
     * Always writes a bare string, so any other fields of an object-shaped brand are not written
     * back.
     */
    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }
}
