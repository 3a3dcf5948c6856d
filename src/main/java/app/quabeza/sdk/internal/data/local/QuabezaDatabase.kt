/*
 * Room database for coupons, demands, their interaction records and config rows, shared as one
 * instance per process. Callers get DAOs from that instance. On a schema version mismatch, Room
 * drops every table and the registered callback runs.
 */
package app.quabeza.sdk.internal.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.quabeza.sdk.internal.data.local.dao.ConfigDao
import app.quabeza.sdk.internal.data.local.dao.CouponDao
import app.quabeza.sdk.internal.data.local.dao.DemandDao
import app.quabeza.sdk.internal.data.local.dao.SnoozeDao
import app.quabeza.sdk.internal.data.local.model.ConfigEntity
import app.quabeza.sdk.internal.data.local.model.CouponEntity
import app.quabeza.sdk.internal.data.local.model.CouponInteractionEntity
import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity

/**
 * Raising this version without adding migrations makes Room discard every table on existing
 * installs, because destructive fallback is enabled below.
 */
@Database(
    version = 9,
    entities = [
        CouponEntity::class,
        DemandEntity::class,
        DemandInteractionEntity::class,
        CouponInteractionEntity::class,
        ConfigEntity::class
    ]
)
/**
 * Room applies the converters in Converters to entity fields it cannot store as plain columns.
 */
@TypeConverters(Converters::class)
internal abstract class QuabezaDatabase : RoomDatabase() {
    abstract fun couponDao(): CouponDao
    abstract fun demandDao(): DemandDao
    abstract fun configDao(): ConfigDao
    abstract fun snoozeDao(): SnoozeDao

    companion object {
        internal var instanceCount = 0

        /**
         * Cached singleton: null until the first instance call, and read or written only inside
         * that synchronized method.
         */
        private var database: QuabezaDatabase? = null

        /**
         * One database per process. A schema change drops the tables; the callback then refreshes
         * the data.
         */
        @Synchronized
        fun instance(context: Context, listener: DatabaseDestructiveMigrationListener): QuabezaDatabase =
            database ?: Room.databaseBuilder(context.applicationContext, QuabezaDatabase::class.java, "quabeza.db")
                .addCallback(QuabezaDatabaseCallback(listener))
                .fallbackToDestructiveMigration()
                .build()
                .also { database = it }
    }
}
