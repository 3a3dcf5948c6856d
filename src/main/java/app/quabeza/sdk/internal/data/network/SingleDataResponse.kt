/*
 * Serializable envelope holding a required data payload and optional meta, which is null when
 * absent.
 */
package app.quabeza.sdk.internal.data.network

import kotlinx.serialization.Serializable

@Serializable
internal data class SingleDataResponse<T, R>(
    val data: T,
    val meta: R? = null,
)
