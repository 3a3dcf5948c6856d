package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Transaction
import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity
import java.time.LocalDateTime
import java.util.Locale
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours

internal val fourteenDays = 14.days

internal val ninetyDays = 90.days

val twentyFourHours = 24.hours

@Dao
interface DemandDao {
    // Updates the last use time; when no row matched, a new interaction is stored instead.
    @Transaction
    suspend fun upsertLastUseTime(domain: String, time: LocalDateTime = LocalDateTime.now()) {
        // The cast only succeeds on the generated DemandDao_Impl.
        val dao = this as DemandDao_Impl
        // A nonzero count means an existing row was updated and nothing is inserted.
        if (dao.updateLastUseTime(domain, time) != 0) {
            return
        }
        // Lowercasing with Locale.ROOT keeps the key independent of the device language. The
        // second value is set 100 years before time.
        val entity = DemandInteractionEntity(domain.lowercase(Locale.ROOT), time.minusYears(100L), 0, time)
        dao.insertOrUpdate(entity)
    }
}
