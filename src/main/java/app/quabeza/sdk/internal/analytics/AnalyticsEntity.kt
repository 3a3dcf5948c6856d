/*
 * Room row for the analytics table: one event keyed by its id, plus its timestamp in epoch
 * nanoseconds.
 */
package app.quabeza.sdk.internal.analytics

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity(tableName = "analytics")
@TypeConverters(AnalyticsTypeConverter::class)
data class AnalyticsEntity(
    @PrimaryKey val id: String,
    val insertTsNanos: Long,
    val event: AnalyticsEvent,
)
