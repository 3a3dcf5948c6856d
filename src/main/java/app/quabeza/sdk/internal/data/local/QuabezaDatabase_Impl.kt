/*
 * Room database implementation for five tables (coupon, demand, demand_interaction,
 * coupon_interaction, config) and four DAOs, each built lazily. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops, validates and opens the schema at version 9, and
 * passes it to the builder's SQLite helper factory. onOpen stores the opened handle and starts
 * invalidation tracking, which createInvalidationTracker limits to the same five tables.
 * clearAllTables empties every table in one transaction, then checkpoints and vacuums. Table
 * names, column definitions and the identity hash repeat across the create, drop, validate,
 * tracking and clear code, so any change must be made in each place.
 */
package app.quabeza.sdk.internal.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.RoomOpenHelper.ValidationResult
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.quabeza.sdk.internal.data.local.dao.ConfigDao
import app.quabeza.sdk.internal.data.local.dao.ConfigDao_Impl
import app.quabeza.sdk.internal.data.local.dao.CouponDao
import app.quabeza.sdk.internal.data.local.dao.CouponDao_Impl
import app.quabeza.sdk.internal.data.local.dao.DemandDao
import app.quabeza.sdk.internal.data.local.dao.DemandDao_Impl
import app.quabeza.sdk.internal.data.local.dao.SnoozeDao
import app.quabeza.sdk.internal.data.local.dao.SnoozeDao_Impl
import java.util.HashMap
import java.util.HashSet

/**
 * Implements the abstract DAO accessors and schema hooks of QuabezaDatabase; RoomDatabase calls
 * createOpenHelper and createInvalidationTracker while it initializes.
 */
internal class QuabezaDatabase_Impl : QuabezaDatabase() {
    /**
     * Each DAO is built on first access and reused afterwards; Kotlin's lazy synchronizes by
     * default, so concurrent first calls still share a single instance.
     */
    private val couponDao: Lazy<CouponDao> =
        lazy {
            CouponDao_Impl(this@QuabezaDatabase_Impl)
        }
    private val demandDao: Lazy<DemandDao> =
        lazy {
            DemandDao_Impl(this@QuabezaDatabase_Impl)
        }
    private val configDao: Lazy<ConfigDao> =
        lazy {
            ConfigDao_Impl(this@QuabezaDatabase_Impl)
        }
    private val snoozeDao: Lazy<SnoozeDao> =
        lazy {
            SnoozeDao_Impl(this@QuabezaDatabase_Impl)
        }

    /**
     * Only builds the helper; the file is opened later, on first database access, and that is when
     * the delegate's create, migrate and validate hooks run.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper compares the file's stored version and identity hash with version 9 and
        // the two hash strings passed below (identity hash, then legacy hash) to choose between
        // creating, migrating or rejecting the file.
        val _openCallback: SupportSQLiteOpenHelper.Callback =
            RoomOpenHelper(
                config,
                object : RoomOpenHelper.Delegate(9) {
                    // Runs on a brand-new file, and again after dropAllTables when Room recreates
                    // the schema; IF NOT EXISTS keeps a repeated call harmless.
                    override fun createAllTables(db: SupportSQLiteDatabase) {
                        // Every coupon column is NOT NULL, and id is the single primary key,
                        // matching the coupon block in onValidateSchema.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `coupon` (`id` TEXT NOT NULL, `is_homepage` INTEGER NOT NULL, `code` TEXT NOT NULL, `end_date` TEXT NOT NULL, `start_date` TEXT NOT NULL, `click_url` TEXT NOT NULL, `brand_domain` TEXT NOT NULL, `description` TEXT NOT NULL, `valid_countries` TEXT NOT NULL, PRIMARY KEY(`id`))")
                        // root_domain is the primary key, so demand holds one row per domain;
                        // country_code is its only nullable column.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `demand` (`root_domain` TEXT NOT NULL, `redirect_url` TEXT NOT NULL, `country_code` TEXT, PRIMARY KEY(`root_domain`))")
                        // Both interaction tables are keyed by brand_domain, giving at most one
                        // interaction row per brand.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `demand_interaction` (`brand_domain` TEXT NOT NULL, `snooze_time` TEXT, `snooze_count` INTEGER NOT NULL, `last_use_time` TEXT, PRIMARY KEY(`brand_domain`))")
                        db.execSQL("CREATE TABLE IF NOT EXISTS `coupon_interaction` (`brand_domain` TEXT NOT NULL, `last_use_time` TEXT, PRIMARY KEY(`brand_domain`))")
                        // privacy_policy_url, api_config and analytics_config may be NULL; every
                        // other config column is NOT NULL.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `config` (`id` TEXT NOT NULL, `data_refresh_period_millis` INTEGER NOT NULL, `data_refresh_jitter` INTEGER NOT NULL, `config_refresh_jitter` INTEGER NOT NULL, `analytics_url_path` TEXT NOT NULL, `privacy_policy_url` TEXT, `overrides` TEXT NOT NULL, `api_config` TEXT, `analytics_config` TEXT, PRIMARY KEY(`id`))")
                        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                        // The stored hash must equal the identity hash passed to RoomOpenHelper
                        // below; if it differs, Room refuses to open the file.
                        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b03d2974ab0aad1ca25ba7b148996211')")
                    }

                    // Used when Room recreates the schema without a migration path; it drops the
                    // five app tables but leaves room_master_table in place, then tells each
                    // registered callback about the destructive migration.
                    override fun dropAllTables(db: SupportSQLiteDatabase) {
                        db.execSQL("DROP TABLE IF EXISTS `coupon`")
                        db.execSQL("DROP TABLE IF EXISTS `demand`")
                        db.execSQL("DROP TABLE IF EXISTS `demand_interaction`")
                        db.execSQL("DROP TABLE IF EXISTS `coupon_interaction`")
                        db.execSQL("DROP TABLE IF EXISTS `config`")
                        // The null check skips notification when the callback list is unset.
                        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                        if (_callbacks != null) {
                            for (_callback: RoomDatabase.Callback in _callbacks) {
                                _callback.onDestructiveMigration(db)
                            }
                        }
                    }

                    // Forwards creation to each registered callback; the delegate itself inserts
                    // no rows, so a new database starts with empty tables.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                        if (_callbacks != null) {
                            for (_callback: RoomDatabase.Callback in _callbacks) {
                                _callback.onCreate(db)
                            }
                        }
                    }

                    override fun onOpen(db: SupportSQLiteDatabase) {
                        // The handle is stored before tracking starts, and callbacks run last, so
                        // they see a database with invalidation tracking already set up.
                        mDatabase = db
                        internalInitInvalidationTracker(db)
                        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                        if (_callbacks != null) {
                            for (_callback: RoomDatabase.Callback in _callbacks) {
                                _callback.onOpen(db)
                            }
                        }
                    }

                    // Removes FTS sync triggers left in the file before any migration runs; the
                    // current schema declares no FTS tables.
                    override fun onPreMigrate(db: SupportSQLiteDatabase) {
                        dropFtsSyncTriggers(db)
                    }

                    // No extra work runs after migrations; the schema is checked separately
                    // through onValidateSchema.
                    override fun onPostMigrate(db: SupportSQLiteDatabase) {}

                    // Checks the tables in a fixed order and returns at the first mismatch, with
                    // the expected and found definitions in the message; Room fails the open when
                    // the result is not valid.
                    @Suppress("LocalVariableName")
                    override fun onValidateSchema(db: SupportSQLiteDatabase): ValidationResult {
                        val _columnsCoupon: HashMap<String, TableInfo.Column> = HashMap(9)
                        // Column arguments are name, SQL type, NOT NULL flag, primary-key position
                        // (1 for the only key column, 0 otherwise) and default value.
                        _columnsCoupon.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsCoupon.put("is_homepage", TableInfo.Column("is_homepage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsCoupon.put("code", TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsCoupon.put("end_date", TableInfo.Column("end_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsCoupon.put("start_date", TableInfo.Column("start_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsCoupon.put("click_url", TableInfo.Column("click_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsCoupon.put("brand_domain", TableInfo.Column("brand_domain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsCoupon.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsCoupon.put("valid_countries", TableInfo.Column("valid_countries", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        // The foreign-key and index sets are empty, so the on-disk table must also
                        // have none for the TableInfo comparison to pass.
                        val _foreignKeysCoupon: HashSet<TableInfo.ForeignKey> = HashSet(0)
                        val _indicesCoupon: HashSet<TableInfo.Index> = HashSet(0)
                        val _infoCoupon: TableInfo = TableInfo("coupon", _columnsCoupon, _foreignKeysCoupon, _indicesCoupon)
                        // TableInfo.read loads the live table definition from the open database; a
                        // missing table comes back with no columns and fails the comparison below.
                        val _existingCoupon: TableInfo = TableInfo.read(db, "coupon")
                        // The message names the table and its entity class and prints both
                        // definitions, so a failed open shows which column differs.
                        if (!_infoCoupon.equals(_existingCoupon)) {
                            return ValidationResult(
                                false,
                                "coupon(app.quabeza.sdk.internal.data.local.model.CouponEntity).\n" +
                                    " Expected:\n" + _infoCoupon + "\n" +
                                    " Found:\n" + _existingCoupon,
                            )
                        }
                        val _columnsDemand: HashMap<String, TableInfo.Column> = HashMap(3)
                        _columnsDemand.put("root_domain", TableInfo.Column("root_domain", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDemand.put("redirect_url", TableInfo.Column("redirect_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        // The false NOT NULL flag matches the nullable country_code column in
                        // createAllTables.
                        _columnsDemand.put("country_code", TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        val _foreignKeysDemand: HashSet<TableInfo.ForeignKey> = HashSet(0)
                        val _indicesDemand: HashSet<TableInfo.Index> = HashSet(0)
                        val _infoDemand: TableInfo = TableInfo("demand", _columnsDemand, _foreignKeysDemand, _indicesDemand)
                        val _existingDemand: TableInfo = TableInfo.read(db, "demand")
                        if (!_infoDemand.equals(_existingDemand)) {
                            return ValidationResult(
                                false,
                                "demand(app.quabeza.sdk.internal.data.local.model.DemandEntity).\n" +
                                    " Expected:\n" + _infoDemand + "\n" +
                                    " Found:\n" + _existingDemand,
                            )
                        }
                        // snooze_time and last_use_time are nullable here; snooze_count is
                        // required, as in the CREATE statement.
                        val _columnsDemandInteraction: HashMap<String, TableInfo.Column> = HashMap(4)
                        _columnsDemandInteraction.put("brand_domain", TableInfo.Column("brand_domain", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDemandInteraction.put("snooze_time", TableInfo.Column("snooze_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDemandInteraction.put("snooze_count", TableInfo.Column("snooze_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDemandInteraction.put("last_use_time", TableInfo.Column("last_use_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        val _foreignKeysDemandInteraction: HashSet<TableInfo.ForeignKey> = HashSet(0)
                        val _indicesDemandInteraction: HashSet<TableInfo.Index> = HashSet(0)
                        val _infoDemandInteraction: TableInfo = TableInfo("demand_interaction", _columnsDemandInteraction, _foreignKeysDemandInteraction, _indicesDemandInteraction)
                        val _existingDemandInteraction: TableInfo = TableInfo.read(db, "demand_interaction")
                        if (!_infoDemandInteraction.equals(_existingDemandInteraction)) {
                            return ValidationResult(
                                false,
                                "demand_interaction(app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity).\n" +
                                    " Expected:\n" + _infoDemandInteraction + "\n" +
                                    " Found:\n" + _existingDemandInteraction,
                            )
                        }
                        // coupon_interaction has only its key column and a nullable last_use_time.
                        val _columnsCouponInteraction: HashMap<String, TableInfo.Column> = HashMap(2)
                        _columnsCouponInteraction.put("brand_domain", TableInfo.Column("brand_domain", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsCouponInteraction.put("last_use_time", TableInfo.Column("last_use_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        val _foreignKeysCouponInteraction: HashSet<TableInfo.ForeignKey> = HashSet(0)
                        val _indicesCouponInteraction: HashSet<TableInfo.Index> = HashSet(0)
                        val _infoCouponInteraction: TableInfo = TableInfo("coupon_interaction", _columnsCouponInteraction, _foreignKeysCouponInteraction, _indicesCouponInteraction)
                        val _existingCouponInteraction: TableInfo = TableInfo.read(db, "coupon_interaction")
                        if (!_infoCouponInteraction.equals(_existingCouponInteraction)) {
                            return ValidationResult(
                                false,
                                "coupon_interaction(app.quabeza.sdk.internal.data.local.model.CouponInteractionEntity).\n" +
                                    " Expected:\n" + _infoCouponInteraction + "\n" +
                                    " Found:\n" + _existingCouponInteraction,
                            )
                        }
                        // These nine config columns must match the config CREATE statement name
                        // for name, including the two jitter columns.
                        val _columnsConfig: HashMap<String, TableInfo.Column> = HashMap(9)
                        _columnsConfig.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsConfig.put("data_refresh_period_millis", TableInfo.Column("data_refresh_period_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsConfig.put("data_refresh_jitter", TableInfo.Column("data_refresh_jitter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsConfig.put("config_refresh_jitter", TableInfo.Column("config_refresh_jitter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsConfig.put("analytics_url_path", TableInfo.Column("analytics_url_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsConfig.put("privacy_policy_url", TableInfo.Column("privacy_policy_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsConfig.put("overrides", TableInfo.Column("overrides", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsConfig.put("api_config", TableInfo.Column("api_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsConfig.put("analytics_config", TableInfo.Column("analytics_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        val _foreignKeysConfig: HashSet<TableInfo.ForeignKey> = HashSet(0)
                        val _indicesConfig: HashSet<TableInfo.Index> = HashSet(0)
                        val _infoConfig: TableInfo = TableInfo("config", _columnsConfig, _foreignKeysConfig, _indicesConfig)
                        val _existingConfig: TableInfo = TableInfo.read(db, "config")
                        if (!_infoConfig.equals(_existingConfig)) {
                            return ValidationResult(
                                false,
                                "config(app.quabeza.sdk.internal.data.local.model.ConfigEntity).\n" +
                                    " Expected:\n" + _infoConfig + "\n" +
                                    " Found:\n" + _existingConfig,
                            )
                        }
                        // Reached only when all five tables match their expected definitions.
                        return ValidationResult(true, null)
                    }
                },
                "b03d2974ab0aad1ca25ba7b148996211",
                "7f8656e0080201be381238d143e14239",
            )
        // The SQLite file takes config.name, and the callback built above runs its create, upgrade
        // and open steps.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build()
        // The builder's factory chooses the SQLite implementation; the returned helper has not
        // opened the file yet.
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    /**
     * Tracks changes to the five tables only; the two empty maps register no shadow tables and no
     * views.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(
            this,
            HashMap(0),
            HashMap(0),
            "coupon",
            "demand",
            "demand_interaction",
            "coupon_interaction",
            "config",
        )

    /**
     * Deletes every row but keeps the tables, the schema version and the identity hash, so the
     * next open needs no recreate.
     */
    override fun clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed on the
        // builder.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            // All five deletes commit together; if one throws, setTransactionSuccessful is skipped
            // and endTransaction rolls the deletes back.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `coupon`")
            _db.execSQL("DELETE FROM `demand`")
            _db.execSQL("DELETE FROM `demand_interaction`")
            _db.execSQL("DELETE FROM `coupon_interaction`")
            _db.execSQL("DELETE FROM `config`")
            super.setTransactionSuccessful()
        } finally {
            // Runs even after a failed delete, so the transaction is closed before the cleanup
            // steps.
            super.endTransaction()
            // A full WAL checkpoint copies the log back into the main file; the cursor is closed
            // at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer
            // transaction that wraps this call is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Each DAO maps to an empty list, so the builder does not need to supply any converter
     * instances for them.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        _typeConvertersMap.put(CouponDao::class.java, emptyList())
        _typeConvertersMap.put(DemandDao::class.java, emptyList())
        _typeConvertersMap.put(ConfigDao::class.java, emptyList())
        _typeConvertersMap.put(SnoozeDao::class.java, emptyList())
        return _typeConvertersMap
    }

    /**
     * No auto-migration spec classes are needed, so the set stays empty.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
        return _autoMigrationSpecsSet
    }

    /**
     * No auto-migrations exist, so a version change needs a migration added on the builder or a
     * destructive fallback, or Room throws when opening.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Each accessor returns the same DAO instance on every call, created by its lazy field on
     * first use.
     */
    override fun couponDao(): CouponDao = couponDao.value

    override fun demandDao(): DemandDao = demandDao.value

    override fun configDao(): ConfigDao = configDao.value

    override fun snoozeDao(): SnoozeDao = snoozeDao.value
}
