/*
 * Builds a Demand from a stored demand and its optional interaction. lastInteracted is null when
 * there is no interaction, and the brand image URL comes from the caller.
 */
package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.domain.model.Demand

internal fun DemandWithInteractionEntity.toDemand(brandImageUrl: String): Demand {
  return Demand(
    id = this.demandEntity.demandId,
    title = this.demandEntity.title,
    description = this.demandEntity.description,
    status = this.demandEntity.demandStatus,
    lastInteracted = this.interactionEntity?.timestamp,
    brandImageUrl = brandImageUrl,
  )
}
