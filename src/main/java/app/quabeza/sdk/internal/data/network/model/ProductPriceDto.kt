/*
 * Models a serializable price as nullable amount text and currency text.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.Serializable

@Serializable
internal data class ProductPriceDto(
    val amount: String?,
    val currency: String?,
)
