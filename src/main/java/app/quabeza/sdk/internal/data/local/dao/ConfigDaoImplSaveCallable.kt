/*
 * Inserts one ConfigEntity through the DAO's insertion adapter inside a transaction that commits
 * only if the insert returns without throwing.
 */
package app.quabeza.sdk.internal.data.local.dao

import app.quabeza.sdk.internal.data.local.model.ConfigEntity

import java.util.concurrent.Callable

internal class ConfigDaoImplSaveCallable(private val dao: ConfigDao_Impl, private val config:
    ConfigEntity) : Callable<Unit> {
  public override fun call() {
    dao.__db.beginTransaction()
    try {
      dao.__insertionAdapterOfConfigEntity.insert(config)
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
    }
  }
}
