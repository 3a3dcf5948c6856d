/*
 * Holds a currency with highest and lowest prices, all nullable.
 */
package app.quabeza.sdk.internal.domain.model

internal data class PriceAnalysis(
    val currency: String?,
    val highestPrice: Double?,
    val lowestPrice: Double?
)
