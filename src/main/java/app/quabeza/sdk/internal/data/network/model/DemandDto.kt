/*
 * Serializable network model that holds a redirect URL, its root domain, and a country code that
 * may be null.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DemandDto(
    @SerialName("redirect_url") val redirectUrl: String,
    @SerialName("root_domain") val rootDomain: String,
    @SerialName("country_code") val countryCode: String?
)
