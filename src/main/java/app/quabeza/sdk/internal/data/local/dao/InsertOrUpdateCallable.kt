/*
 * Inserts or replaces one interaction row in its own transaction. If the insert throws, success is
 * never set, so endTransaction rolls the write back.
 */
package app.quabeza.sdk.internal.data.local.dao

import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity

import java.util.concurrent.Callable

internal class InsertOrUpdateCallable(
  private val dao: DemandDao_Impl,
  private val interaction: DemandInteractionEntity,
) : Callable<Unit> {
  public override fun call() {
    dao.__db.beginTransaction()
    try {
      dao.__insertionAdapterOfDemandInteractionEntity.insert(interaction)
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
    }
  }
}
