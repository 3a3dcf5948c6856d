/*
 * Reads at most one config row and maps it to a ConfigEntity, returning null when the table is
 * empty. Columns are looked up by name first, then the first row is read field by field, and the
 * two stored config text columns are decoded through their converters. The cursor and the pooled
 * query are both released in the finally block, so the RoomSQLiteQuery passed in must not be
 * reused after call().
 */
package app.quabeza.sdk.internal.data.local.dao

import android.database.Cursor

import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

import app.quabeza.sdk.internal.data.local.AnalyticsConfig
import app.quabeza.sdk.internal.data.local.ApiConfig
import app.quabeza.sdk.internal.data.local.model.AnalyticsConfigConverters
import app.quabeza.sdk.internal.data.local.model.ApiConfigConverter
import app.quabeza.sdk.internal.data.local.model.ConfigEntity

import java.util.concurrent.Callable

internal class ConfigDaoImplGetCallable(private val dao: ConfigDao_Impl, private val query: RoomSQLiteQuery) :
    Callable<ConfigEntity?> {
  public override fun call(): ConfigEntity? {
    val _cursor: Cursor = query(dao.__db, query, false, null)
    try {
      // Each lookup throws if the column is missing, so a schema without one of these names fails
      // before any row is read.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfDataRefreshPeriodMillis: Int =
          getColumnIndexOrThrow(_cursor, "data_refresh_period_millis")
      // The delay fields are filled from the jitter columns, in the same order the insertion
      // adapter binds them.
      val _cursorIndexOfDataRefreshDelayMillis: Int =
          getColumnIndexOrThrow(_cursor, "data_refresh_jitter")
      val _cursorIndexOfConfigRefreshDelayMillis: Int =
          getColumnIndexOrThrow(_cursor, "config_refresh_jitter")
      val _cursorIndexOfAnalyticsUrlPath: Int =
          getColumnIndexOrThrow(_cursor, "analytics_url_path")
      val _cursorIndexOfPrivacyPolicyUrl: Int =
          getColumnIndexOrThrow(_cursor, "privacy_policy_url")
      val _cursorIndexOfOverrides: Int = getColumnIndexOrThrow(_cursor, "overrides")
      val _cursorIndexOfApiConfig: Int = getColumnIndexOrThrow(_cursor, "api_config")
      val _cursorIndexOfAnalyticsConfig: Int =
          getColumnIndexOrThrow(_cursor, "analytics_config")
      val _result: ConfigEntity?
      if (_cursor.moveToFirst()) {
        val _tmpCampaignId: String
        _tmpCampaignId = _cursor.getString(_cursorIndexOfId)
        val _tmpDataRefreshPeriodMillis: Long
        _tmpDataRefreshPeriodMillis = _cursor.getLong(_cursorIndexOfDataRefreshPeriodMillis)
        val _tmpDataRefreshDelayMillis: Long
        _tmpDataRefreshDelayMillis = _cursor.getLong(_cursorIndexOfDataRefreshDelayMillis)
        val _tmpConfigRefreshDelayMillis: Long
        _tmpConfigRefreshDelayMillis = _cursor.getLong(_cursorIndexOfConfigRefreshDelayMillis)
        val _tmpAnalyticsUrlPath: String
        _tmpAnalyticsUrlPath = _cursor.getString(_cursorIndexOfAnalyticsUrlPath)
        val _tmpPrivacyPolicyUrl: String?
        if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
          _tmpPrivacyPolicyUrl = null
        } else {
          _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl)
        }
        val _tmpOverrides: String
        _tmpOverrides = _cursor.getString(_cursorIndexOfOverrides)
        val _tmpApiConfig: String?
        if (_cursor.isNull(_cursorIndexOfApiConfig)) {
          _tmpApiConfig = null
        } else {
          _tmpApiConfig = _cursor.getString(_cursorIndexOfApiConfig)
        }
        val _tmpApiConfig_1: ApiConfig?
        if (_tmpApiConfig == null ||  _tmpApiConfig.isBlank()) {
          _tmpApiConfig_1 = null
        } else {
          val _runCatching_result = runCatching {
            ApiConfigConverter.deserialize(_tmpApiConfig) as ApiConfig
          }
          _tmpApiConfig_1 = _runCatching_result.getOrNull()
        }
        val _tmpAnalyticsConfig: String?
        if (_cursor.isNull(_cursorIndexOfAnalyticsConfig)) {
          _tmpAnalyticsConfig = null
        } else {
          _tmpAnalyticsConfig = _cursor.getString(_cursorIndexOfAnalyticsConfig)
        }
        val _tmpAnalyticsConfig_1: AnalyticsConfig?
        if (_tmpAnalyticsConfig == null ||  _tmpAnalyticsConfig.isBlank()) {
          _tmpAnalyticsConfig_1 = null
        } else {
          val _runCatching_result_1 = runCatching {
            AnalyticsConfigConverters.deserialize(_tmpAnalyticsConfig) as AnalyticsConfig
          }
          _tmpAnalyticsConfig_1 = _runCatching_result_1.getOrNull()
        }
        _result = ConfigEntity(_tmpCampaignId,_tmpDataRefreshPeriodMillis,_tmpDataRefreshDelayMillis,_tmpConfigRefreshDelayMillis,_tmpAnalyticsUrlPath,_tmpPrivacyPolicyUrl,_tmpOverrides,_tmpApiConfig_1,_tmpAnalyticsConfig_1)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      // Returns the query to Room's pool after the cursor closes, on success or failure.
      query.release()
    }
  }
}
