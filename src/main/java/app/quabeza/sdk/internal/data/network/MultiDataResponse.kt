/*
 * Serializable wrapper pairing a list of items with optional metadata that defaults to null.
 */
package app.quabeza.sdk.internal.data.network

import kotlinx.serialization.Serializable

@Serializable
data class MultiDataResponse<T,R>(
    val data: List<T>,
    val meta: R? = null
)
