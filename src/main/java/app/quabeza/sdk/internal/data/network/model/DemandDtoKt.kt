package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.data.local.model.DemandEntity
import java.util.Locale

/**
 * All three fields are lowercased with Locale.ROOT. A null country code stays null.
 */
internal fun DemandDto.toDemandEntity(): DemandEntity {
    return DemandEntity(
        rootDomain.lowercase(Locale.ROOT),
        redirectUrl.lowercase(Locale.ROOT),
        countryCode?.lowercase(Locale.ROOT)
    )
}
