/*
 * Merchant record from the API; every field defaults to null, so missing keys still decode.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MerchantDto(
    val id: String? = null,
    val name: String? = null,
    @SerialName("logo_url") val logoUrl: String? = null
)
