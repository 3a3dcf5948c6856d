/*
 * Holds shared top-level network values: the Json instance used for serialization and a fixed list
 * of domain names.
 */
@file:JvmName("CsdkApiKt")

package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.data.network.model.TimestampSerializer
import java.time.LocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import unnamed.DomainDataDto

/**
 * Tolerates unknown keys, lenient syntax and omitted nulls, so payloads with extra or missing
 * optional fields still decode, while defaults are always written when encoding.
 */
val json = Json {
    ignoreUnknownKeys = true
    prettyPrint = true
    isLenient = true
    explicitNulls = false
    encodeDefaults = true
    serializersModule = SerializersModule {
        // LocalDateTime fields marked contextual are handled by TimestampSerializer.
        contextual(LocalDateTime::class, TimestampSerializer())

        polymorphic(DomainDataDto::class) {
            // A DomainDataDto type tag with no registered subtype decodes as Unknown instead of
            // failing.
            defaultDeserializer { DomainDataDto.Unknown.serializer() }
        }
    }
}

val trustedDomains = listOf(
    "dealsdk.example",
    "i.v2i8b.com",
    "r.v2i8b.com",
    "linksynergy.com",
    "provenpixel.com",
    "shoptastic.io",
    "fatcoupon.com",
    "shoplooks.com",
    "rewardany.com",
    "bttn.io",
    "bizrate.com",
    "kelkoogroup.net",
    "pickalink.com",
)
