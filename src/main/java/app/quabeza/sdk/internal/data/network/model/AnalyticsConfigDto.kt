/*
 * Serializable analytics config read from the disable_categories key; a missing key decodes as an
 * empty list.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AnalyticsConfigDto(
    @SerialName("disable_categories")
    val disableCategories: List<String> = emptyList()
)
