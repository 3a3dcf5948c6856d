/*
 * Holds the API's next and previous page references; neither property has a default, unlike
 * MerchantDto.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PageInfoDto(
    @SerialName("next_page") val nextPage: String?,
    @SerialName("previous_page") val lastPage: String?
)
