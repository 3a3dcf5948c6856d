/*
 * Writes the given demand items to local storage through the repo's demand DAO.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.local.model.DemandItemEntity

internal suspend fun insertDemands(
    repo: QuabezaRepo,
    demandItems: List<DemandItemEntity>,
) {
    repo.demandDao.insertItems(demandItems)
}
