/*
 * Converts ErrorContextDto to and from one flat JSON object. The four fixed fields go under
 * snake_case keys, and each custom data entry becomes a top-level string key beside them. Both
 * directions require a JSON encoder or decoder and work on JsonElement trees, since the descriptor
 * declares no elements. When decoding, every key other than the four fixed names is read back as
 * custom data.
 */
package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Custom serializer to flatten custom data into the main JSON object
 */
internal object ErrorContextDtoSerializer : KSerializer<ErrorContextDto> {
    /**
     * The class descriptor lists no elements, so only Json formats that accept encodeJsonElement
     * and decodeJsonElement can use this serializer.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ErrorContextDto")

    override fun serialize(encoder: Encoder, value: ErrorContextDto) {
        require(encoder is JsonEncoder) { "This serializer only works with JSON" }

        val jsonMap = mutableMapOf<String, JsonElement>()

        // A null thread name or session id is left out of the object rather than written as JSON
        // null.
        value.threadName?.let { jsonMap["thread_name"] = JsonPrimitive(it) }
        jsonMap["timezone"] = JsonPrimitive(value.timezone)
        jsonMap["locale"] = JsonPrimitive(value.locale)
        value.sessionId?.let { jsonMap["session_id"] = JsonPrimitive(it) }

        // Custom entries are added after the fixed fields, so a custom key such as "timezone"
        // replaces the fixed value in the output.
        value.customData?.forEach { (key, data) ->
            jsonMap[key] = JsonPrimitive(data)
        }

        val jsonObject = JsonObject(jsonMap)
        encoder.encodeJsonElement(jsonObject)
    }

    override fun deserialize(decoder: Decoder): ErrorContextDto {
        require(decoder is JsonDecoder)
        val jsonObject = decoder.decodeJsonElement().jsonObject

        val threadName = jsonObject["thread_name"]?.jsonPrimitive?.contentOrNull
        // The timezone and locale keys must be present; a missing key makes the !! throw
        // NullPointerException.
        val timezone = jsonObject["timezone"]!!.jsonPrimitive.content
        val locale = jsonObject["locale"]!!.jsonPrimitive.content
        val sessionId = jsonObject["session_id"]?.jsonPrimitive?.contentOrNull

        val knownKeys = setOf("thread_name", "timezone", "locale", "session_id")
        // Never null: an object with only the four fixed keys yields an empty map, so a null
        // customData comes back as emptyMap. Every remaining value must be a JSON primitive, or
        // jsonPrimitive throws.
        val customData = jsonObject
            .filterKeys { it !in knownKeys }
            .mapValues { it.value.jsonPrimitive.content }

        return ErrorContextDto(threadName, timezone, locale, sessionId, customData)
    }
}
