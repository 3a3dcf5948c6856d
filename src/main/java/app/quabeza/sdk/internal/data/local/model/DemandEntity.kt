/*
 * Room row for the demand table, with one row per rootDomain; countryCode may be null.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "demand")
internal data class DemandEntity(
    @PrimaryKey
    val rootDomain: String,
    val redirectUrl: String,
    val countryCode: String?,
)
