/*
 * Network model for a coupon that maps snake_case JSON keys to Kotlin properties, with both dates
 * decoded and encoded through TimestampSerializer.
 */
package app.quabeza.sdk.internal.data.network.model

import java.time.LocalDateTime
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing id gets a fresh random UUID string each time and a missing
 * valid_countries becomes an empty list. The secondary constructor always supplies the same fixed
 * click URL and brand domain.
 */
@Serializable
public data class CouponDto(
    @SerialName("id") public val id: String = UUID.randomUUID().toString(),
    @SerialName("code") public val code: String,
    @Serializable(with = TimestampSerializer::class) @SerialName("end_date") public val endDate: LocalDateTime,
    @Serializable(with = TimestampSerializer::class) @SerialName("start_date") public val startDate: LocalDateTime,
    @SerialName("click_url") public val clickUrl: String,
    @SerialName("brand_domain") public val brandDomain: String,
    @SerialName("description") public val description: String,
    @SerialName("valid_countries") public val validCountriesCodes: List<String> = emptyList()
) {
    // Coupon with the default click URL and brand domain.
    public constructor(
        id: String,
        code: String,
        endDate: LocalDateTime,
        startDate: LocalDateTime,
        description: String,
        validCountriesCodes: List<String>
    ) : this(
        id,
        code,
        endDate,
        startDate,
        "https://www.sdk-vendor.example",
        "sdk-vendor.example",
        description,
        validCountriesCodes
    )
}
