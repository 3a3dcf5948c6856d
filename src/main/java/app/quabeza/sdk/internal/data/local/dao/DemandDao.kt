/*
 * Room DAO for demands and the per-domain demand_interaction rows. Demands are saved in bulk,
 * while interactions are written one at a time and looked up by brand domain. Both active-demand
 * queries join demand to demand_interaction on the domain, so a demand counts only once an
 * interaction row exists for it. addMissingInteractions creates those rows, and upsertLastUseTime
 * updates or creates one inside a transaction.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.collection.ArrayMap
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity
import app.quabeza.sdk.internal.data.local.model.DemandWithInteractionEntity
import java.time.LocalDateTime
import java.util.Locale
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours

internal val fourteenDays = 14.days

internal val ninetyDays = 90.days

val twentyFourHours = 24.hours

@Dao
internal interface DemandDao {
    /**
     * REPLACE means a demand with an existing key overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveDemands(demands: List<DemandEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(interaction: DemandInteractionEntity)

    /**
     * LOWER on both sides makes the domain match case-insensitive; the returned Int is the number
     * of rows changed, which upsertLastUseTime checks.
     */
    @Query("UPDATE demand_interaction SET last_use_time=? WHERE LOWER(brand_domain) = LOWER(?)")
    suspend fun updateLastUseTime(domain: String, time: LocalDateTime): Int

    /**
     * A demand with a null country applies to every country, and DISTINCT keeps a demand from
     * appearing more than once when the join yields several matches. The join itself compares
     * domains exactly, unlike the case-insensitive update.
     */
    @Transaction
    @Query("SELECT DISTINCT demand.* FROM demand INNER JOIN demand_interaction ON demand.root_domain = demand_interaction.brand_domain WHERE demand.root_domain = ? AND (demand.country_code = ? OR demand.country_code IS NULL)")
    suspend fun getActiveForDomainAndCountry(domain: String, countryCode: String?): List<DemandWithInteractionEntity>

    /**
     * True when at least one matching demand's interaction is not snoozed, meaning its snooze_time
     * is null or earlier than now.
     */
    @Query("SELECT COUNT(*) > 0 FROM demand INNER JOIN demand_interaction ON demand.root_domain = demand_interaction.brand_domain WHERE demand_interaction.brand_domain = ? AND (demand.country_code = ? OR demand.country_code IS NULL) AND (demand_interaction.snooze_time IS NULL OR demand_interaction.snooze_time < ?)")
    suspend fun hasActiveDemand(domain: String, now: LocalDateTime, countryCode: String?): Boolean

    @Query("SELECT COUNT(*) FROM demand")
    suspend fun count(): Int

    // Stores an empty interaction row for each domain without one, since the active-demand queries
    // join on it; rows already there keep their snooze and last use.
    suspend fun addMissingInteractions(domains: List<String>) {
        // Every domain starts with a null value, and duplicates in the list collapse into one key.
        // The fetch on the next line then fills in values for domains that already have a row; its
        // cast means this method only works when the instance is DemandDao_Impl.
        val interactions = ArrayMap<String, DemandInteractionEntity?>().apply { domains.forEach { put(it, null) } }
        (this as DemandDao_Impl).__fetchRelationshipdemandInteractionAsappQuabezaSdkInternalDataLocalModelDemandInteractionEntity(interactions)
        // Only keys that are still null get a new row, and those rows are inserted one by one.
        interactions.filterValues { it == null }.keys.forEach { insertOrUpdate(DemandInteractionEntity(it, null, 0, null)) }
    }

    // Updates the last use time; when no row matched, a new interaction is stored instead.
    @Transaction
    suspend fun upsertLastUseTime(domain: String, time: LocalDateTime = LocalDateTime.now()) {
        // A nonzero count means an existing row was updated, so nothing is inserted.
        if (updateLastUseTime(domain, time) != 0) {
            return
        }
        // The domain is lowercased with Locale.ROOT so the stored key does not depend on the
        // device language; the second value is set 100 years before time.
        val entity = DemandInteractionEntity(domain.lowercase(Locale.ROOT), time.minusYears(100L), 0, time)
        insertOrUpdate(entity)
    }
}
