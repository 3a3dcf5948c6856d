package app.quabeza.sdk.internal.data.local

import java.util.Locale

/**
 * Case-insensitive override read
 */
internal fun DynamicConfig.findOverride(overrideKey: String): String? =
    overrides.mapKeys { (key) ->
        key.lowercase(Locale.ROOT)
    }[overrideKey.lowercase(Locale.ROOT)]?.campaignId
