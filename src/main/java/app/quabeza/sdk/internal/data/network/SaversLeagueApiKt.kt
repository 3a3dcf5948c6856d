/*
 * Shared network settings: a list of allowed host names and the JSON decoder configuration.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.data.network.model.TimestampSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import java.time.LocalDateTime
import dto.DomainDataDto

internal val allowedHosts = listOf(
    "sdk-vendor.example",
    "app.sdk-vendor.example",
    "i.v2i8b.com",
    "r.v2i8b.com",
    "linksynergy.com",
    "click.linksynergy.com"
)

internal val json = Json {
    // Extra server fields are skipped instead of failing decoding.
    ignoreUnknownKeys = true
    prettyPrint = true
    isLenient = true
    encodeDefaults = true
    serializersModule = SerializersModule {
        // LocalDateTime fields marked contextual are parsed by TimestampSerializer.
        contextual(LocalDateTime::class, TimestampSerializer())
        polymorphic(DomainDataDto::class) {
            // Unrecognised DomainDataDto subtypes decode as Unknown instead of throwing.
            defaultDeserializer { DomainDataDto.Unknown.serializer() }
        }
    }
}
