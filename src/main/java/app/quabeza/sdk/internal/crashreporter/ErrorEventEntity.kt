/*
 * Stores each error event as one Room row keyed by id, with the whole DTO held in a single
 * converted column.
 */
package app.quabeza.sdk.internal.crashreporter

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.time.OffsetDateTime

/**
 * insertTsMillis defaults to when the entity object is constructed, not when the row is written.
 */
@Entity(tableName = "error_events")
@TypeConverters(ErrorEventTypeConverter::class)
internal data class ErrorEventEntity(
    @PrimaryKey
    val id: String,

    val insertTsMillis: Long = OffsetDateTime.now().toInstant().toEpochMilli(),

    val errorEvent: ErrorEventDto,
)
