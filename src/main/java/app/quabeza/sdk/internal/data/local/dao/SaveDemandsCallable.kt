/*
 * Writes a whole list of demands in one transaction, so either every row is inserted or replaced,
 * or, on an exception, none are kept.
 */
package app.quabeza.sdk.internal.data.local.dao

import app.quabeza.sdk.internal.data.local.model.DemandEntity

import java.util.concurrent.Callable

internal class SaveDemandsCallable(
  private val dao: DemandDao_Impl,
  private val demands: List<DemandEntity>,
) : Callable<Unit> {
  public override fun call() {
    dao.__db.beginTransaction()
    try {
      dao.__insertionAdapterOfDemandEntity.insert(demands)
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
    }
  }
}
