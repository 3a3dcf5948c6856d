/*
 * Room result that pairs a demand with the demand_interaction row whose brandDomain equals its
 * rootDomain, or with null if there is none.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.Embedded
import androidx.room.Relation

internal data class DemandWithInteractionEntity(
    @Embedded
    val demandEntity: DemandEntity,

    @Relation(parentColumn = "rootDomain", entityColumn = "brandDomain")
    val interactionEntity: DemandInteractionEntity?,
)
