/*
 * Serializable record of an original value plus optional input type and resolved barcode, under
 * snake_case JSON keys.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchDetails(
    @SerialName("input_type")
    val inputType: String?,
    @SerialName("original_value")
    val originalValue: String,
    @SerialName("resolved_barcode")
    val resolvedBarcode: String?
)
