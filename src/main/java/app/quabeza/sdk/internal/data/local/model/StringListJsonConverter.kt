/*
 * Converts nullable string lists to and from JSON text through one shared Json and serializer;
 * null passes through as null, while blank or undecodable text reads back as null instead of
 * throwing.
 */
package app.quabeza.sdk.internal.data.local.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Утилита для сериализации List<String> в JSON
 */
object StringListJsonConverter {
    val json = Json {
        ignoreUnknownKeys = true
    }

    val listSerializer: KSerializer<List<String>> = ListSerializer(String.serializer())

    fun toJson(value: List<String>?): String? {
        return value?.let {
            json.encodeToString(listSerializer, it)
        }
    }

    fun fromJson(value: String?): List<String>? {
        return value?.let {
            if (it.isBlank()) return null
            try {
                // Malformed text such as "{}" or "[" ends in the catch below and yields null.
                json.decodeFromString(listSerializer, it)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
