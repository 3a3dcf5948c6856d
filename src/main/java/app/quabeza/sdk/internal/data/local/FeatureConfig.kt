/*
 * Serializable holder of one flag; decoding needs the field, which has no default.
 */
package app.quabeza.sdk.internal.data.local

import kotlinx.serialization.Serializable

@Serializable
internal data class FeatureConfig(
    val alternativesSearchEnabled: Boolean,
)
