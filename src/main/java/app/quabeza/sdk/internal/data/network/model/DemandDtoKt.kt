package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.data.local.model.DemandEntity
import java.util.Locale

/**
 * The root domain and country code are lowercased with Locale.ROOT; the redirect URL is kept as
 * sent. A null country code stays null.
 */
internal fun DemandDto.toDemandEntity(): DemandEntity {
    return DemandEntity(
        rootDomain.lowercase(Locale.ROOT),
        redirectUrl,
        countryCode?.lowercase(Locale.ROOT)
    )
}
