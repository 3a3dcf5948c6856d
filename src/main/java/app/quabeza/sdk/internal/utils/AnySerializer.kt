/*
 * Decodes JSON of unknown shape into plain Kotlin values by inspecting each element before
 * choosing a decoder. Objects become maps of String to Any, arrays become lists, and primitives
 * become String, Boolean, Int, Long or Double. Nested objects and arrays recurse through new
 * instances of this serializer, so a whole tree decodes in one pass.
 */
package app.quabeza.sdk.internal.utils

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.intOrNull

internal class AnySerializer : JsonContentPolymorphicSerializer<Any>(Any::class) {
    /**
     * Only the element's shape is examined here; the returned strategy then decodes it.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<Any> {
        return when (element) {
            is JsonObject -> MapSerializer(String.serializer(), AnySerializer())
            is JsonArray -> ListSerializer(AnySerializer())
            is JsonPrimitive -> when {
                // Quoted values stay strings even when they read as "true" or "12". The order then
                // matters: 12 decodes as Int, 3000000000 as Long and 1.5 as Double.
                element.isString -> String.serializer()
                // Unquoted true and false are caught here before any number check runs.
                element.booleanOrNull != null -> Boolean.serializer()
                element.intOrNull != null -> Int.serializer()
                element.longOrNull != null -> Long.serializer()
                element.doubleOrNull != null -> Double.serializer()
                else -> String.serializer()
            }
            else -> String.serializer()
        }
    }
}
