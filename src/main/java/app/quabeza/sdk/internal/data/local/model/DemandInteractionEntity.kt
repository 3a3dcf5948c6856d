/*
 * Room row for demand_interaction, with one row per brandDomain; snoozeTime and lastUseTime may be
 * null, but snoozeCount may not.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.time.LocalDateTime

@Entity(tableName = "demand_interaction")
internal data class DemandInteractionEntity(
    @PrimaryKey
    val brandDomain: String,
    val snoozeTime: LocalDateTime?,
    val snoozeCount: Int,
    val lastUseTime: LocalDateTime?,
)
