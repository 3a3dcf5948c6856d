/*
 * Implements ConfigDao on a RoomDatabase: one insertion adapter and one delete statement are built
 * once in init, and each write method hands a callable holding this DAO to CoroutinesRoom.execute.
 * The fields are public JvmFields so those callables in other files can reach the database and
 * prepared statements. Writes run with the transaction flag set; get reads without it and passes a
 * cancellation signal.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement

import app.quabeza.sdk.internal.data.local.model.AnalyticsConfigConverters
import app.quabeza.sdk.internal.data.local.model.ApiConfigConverter
import app.quabeza.sdk.internal.data.local.model.ConfigEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION")
internal class ConfigDao_Impl(
  __db: RoomDatabase,
) : ConfigDao {
  @JvmField
  public val __db: RoomDatabase

  @JvmField
  public val __insertionAdapterOfConfigEntity: EntityInsertionAdapter<ConfigEntity>

  @JvmField
  public val __preparedStmtOfDelete: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__insertionAdapterOfConfigEntity = object : EntityInsertionAdapter<ConfigEntity>(__db) {
      // OR REPLACE means a row that clashes on a unique key is replaced rather than failing the
      // insert.
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `config` (`id`,`data_refresh_period_millis`,`data_refresh_jitter`,`config_refresh_jitter`,`analytics_url_path`,`privacy_policy_url`,`overrides`,`api_config`,`analytics_config`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 9 follow the column list above; nullable fields bind SQL NULL, and the
      // config objects are stored as their serialized text.
      public override fun bind(statement: SupportSQLiteStatement, entity: ConfigEntity) {
        statement.bindString(1, entity.campaignId)
        statement.bindLong(2, entity.dataRefreshPeriodMillis)
        statement.bindLong(3, entity.dataRefreshDelayMillis)
        statement.bindLong(4, entity.configRefreshDelayMillis)
        statement.bindString(5, entity.analyticsUrlPath)
        val _tmpPrivacyPolicyUrl: String? = entity.privacyPolicyUrl
        if (_tmpPrivacyPolicyUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpPrivacyPolicyUrl)
        }
        statement.bindString(7, entity.overrides)
        val _tmpApiConfig: String? = entity.apiConfig?.let {
          ApiConfigConverter.serialize(it)
        }
        if (_tmpApiConfig == null) {
          statement.bindNull(8)
        } else {
          statement.bindString(8, _tmpApiConfig)
        }
        val _tmpAnalyticsConfig: String? = entity.analyticsConfig?.let {
          AnalyticsConfigConverters.serialize(it)
        }
        if (_tmpAnalyticsConfig == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, _tmpAnalyticsConfig)
        }
      }
    }
    // Shared statement reused across deleteAll calls; acquire and release happen in the delete
    // callable.
    this.__preparedStmtOfDelete = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM config"
        return _query
      }
    }
  }

  public override suspend fun deleteAll(): Unit =
      CoroutinesRoom.execute(__db, true, ConfigDaoImplDeleteAllCallable(this))

  public override suspend fun save(cfg: ConfigEntity): Unit =
      CoroutinesRoom.execute(__db, true, ConfigDaoImplSaveCallable(this, cfg))

  public override suspend fun get(): ConfigEntity? {
    // Highest rowid first with LIMIT 1 picks the most recently inserted row when several exist.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM config ORDER BY rowid DESC LIMIT 1", 0)
    return CoroutinesRoom.execute(__db, false, createCancellationSignal(), ConfigDaoImplGetCallable(this, _statement))
  }

  /**
   * Runs the interface's default replace body inside one Room transaction so its steps commit or
   * roll back together.
   */
  public override suspend fun replace(config: ConfigEntity): Unit = __db.withTransaction {
    super@ConfigDao_Impl.replace(config)
  }
}
