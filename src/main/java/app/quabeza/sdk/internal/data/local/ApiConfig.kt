/*
 * Serializable value holding a single Boolean flag named disableAll.
 */
package app.quabeza.sdk.internal.data.local

import kotlinx.serialization.Serializable

@Serializable
internal data class ApiConfig(
    val disableAll: Boolean
)
