package unnamed

import android.annotation.SuppressLint
import app.quabeza.sdk.internal.data.network.model.CouponDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The "schema_version" field selects the subclass by its SerialName, so "1.0" decodes as
 * DomainDataV1Dto.
 */
@JsonClassDiscriminator("schema_version")
@Serializable
@SerialName("DomainDataDto")
@SuppressLint("UnsafeOptInUsageError")
sealed class DomainDataDto {

    /**
     * Every field defaults to null, so absent keys decode without error; coupons reads the
     * "promo_codes" key.
     */
    @Serializable
    @SerialName(value = "1.0")
    data class DomainDataV1Dto(
        val image: String? = null,
        @SerialName("root_domain") val rootDomain: String? = null,
        @SerialName("brand_name") val brandName: String? = null,
        @SerialName("checkout_pages") val checkoutPages: List<CheckoutPageDto>? = null,
        @SerialName("promo_codes") val coupons: List<CouponDto>? = null,
    ) : DomainDataDto() {
        /**
         * Leaves image and brandName null and sets rootDomain to a fixed literal.
         */
        constructor(
            checkoutPages: List<CheckoutPageDto>?,
            coupons: List<CouponDto>?,
        ) : this(null, "vendor.example", null, checkoutPages, coupons)
    }

    /**
     * Matches only the discriminator value "DomainDataDto.Unknown" and carries no data.
     */
    @Serializable
    @SerialName("DomainDataDto.Unknown")
    object Unknown : DomainDataDto()
}
