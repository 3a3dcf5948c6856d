/*
 * Holds a product's barcode, name and image link; the image_url key maps to imageUrl, and absent
 * fields become null.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductInfo(
    val barcode: String? = null,
    @SerialName("image_url")
    val imageUrl: String? = null,
    val name: String? = null
)
