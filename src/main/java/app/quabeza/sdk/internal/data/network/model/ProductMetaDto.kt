/*
 * Paging metadata read from JSON: per_page maps to perPage, and either count is null when absent.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductMetaDto(
    @SerialName("per_page")
    val perPage: Int? = null,
    val total: Int? = null
)
