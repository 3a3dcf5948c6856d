/*
 * Decodes a category that may arrive as a plain JSON value or as an object, always producing a
 * string. It encodes the value back as a plain string.
 */
package app.quabeza.sdk.internal.ui

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

object CategorySerializer : KSerializer<String> {
    override val descriptor = PrimitiveSerialDescriptor("Category", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String {
        // It needs the raw JSON tree, so using it with any non-JSON format fails here.
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw IllegalStateException("This serializer can only be used with JSON")

        val element = jsonDecoder.decodeJsonElement()

        // "Shoes" gives Shoes and JSON null gives "". {"@type":"Thing"} gives Thing, while an
        // object without @type, or an array, gives "". A non-primitive @type value makes
        // jsonPrimitive throw.
        return when (element) {
            is JsonPrimitive -> element.contentOrNull ?: ""
            is JsonObject -> {
                // If it's an object, get the "@type" field
                element["@type"]?.jsonPrimitive?.content ?: ""
            }
            else -> ""
        }
    }

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }
}
