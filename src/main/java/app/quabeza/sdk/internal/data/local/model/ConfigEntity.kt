/*
 * Room row for the config table, with one row per campaignId; the nested ApiConfig and
 * AnalyticsConfig objects are stored as JSON strings through the listed converters, and a null
 * object becomes a null column.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import app.quabeza.sdk.internal.data.local.AnalyticsConfig
import app.quabeza.sdk.internal.data.local.ApiConfig

@Entity(
    tableName = "config",
)
@TypeConverters(
    ApiConfigConverter::class,
    AnalyticsConfigConverters::class,
)
internal data class ConfigEntity(
    @PrimaryKey
    val campaignId: String,
    val dataRefreshPeriodMillis: Long,
    val dataRefreshDelayMillis: Long,
    val configRefreshDelayMillis: Long,
    val analyticsUrlPath: String,
    val privacyPolicyUrl: String?,
    val overrides: String,
    val apiConfig: ApiConfig?,
    val analyticsConfig: AnalyticsConfig?,
)
