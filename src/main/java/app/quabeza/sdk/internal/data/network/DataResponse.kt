/*
 * Generic serializable wrapper pairing a list of items with optional metadata.
 */
package app.quabeza.sdk.internal.data.network

import kotlinx.serialization.Serializable

@Serializable
public data class DataResponse<T, out R>(
    public val data: List<T>,
    public val meta: R? = null
)
