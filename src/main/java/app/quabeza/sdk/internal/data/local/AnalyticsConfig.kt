/*
 * Serializable value holding a list of category strings under disableCategories.
 */
package app.quabeza.sdk.internal.data.local

import kotlinx.serialization.Serializable

@Serializable
internal data class AnalyticsConfig(
    val disableCategories: List<String>
)
