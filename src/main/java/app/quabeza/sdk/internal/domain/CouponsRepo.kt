/*
 * Keeps coupons, demands and a dynamic config in a local Room database and serves them to callers,
 * filling the demand table and a per-domain checkout cache from the network API. Nearly every
 * operation runs through one dispatcher that allows at most one coroutine at a time, so DAO calls
 * made here run one after another. Creating the repository loads all coupons into an in-memory
 * list. fetchDemands pages through the server, saving each page in a transaction and keeping the
 * next page url in SharedPreferences so a failed run can resume. storeConfig writes the config
 * that ensureConfigLoaded later copies into SdkConfig.
 */
package app.quabeza.sdk.internal.domain

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.collection.LruCache
import androidx.core.content.edit
import androidx.room.withTransaction
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.internal.data.local.DatabaseDestructiveMigrationListener
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.OverrideInfo
import app.quabeza.sdk.internal.data.local.dao.twentyFourHours
import app.quabeza.sdk.internal.data.local.model.ConfigEntity
import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.data.network.MultiDataResponse
import app.quabeza.sdk.internal.data.network.model.DemandDto
import app.quabeza.sdk.internal.data.network.model.PageInfoDto
import app.quabeza.sdk.internal.data.network.model.toDemandEntity
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.domain.model.Demand
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.time.LocalDateTime
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.toJavaDuration
import unnamed.DomainData
import unnamed.DomainDataDto
import unnamed.extractDomain
import unnamed.toDomainData

/**
 * Registers itself with QuabezaDatabase.instance as the listener for destructive migrations.
 */
internal class CouponsRepo(
    private val context: Context,
    private val sdkConfig: SdkConfig,
    private val api: CsdkApi,
    private val prefs: SharedPreferences
) : DatabaseDestructiveMigrationListener {

    /**
     * limitedParallelism(1) lets only one block at a time run on IO threads, and the SupervisorJob
     * keeps one failing child from cancelling the scope's other children.
     */
    private val dispatcher = Dispatchers.IO.limitedParallelism(1) + SupervisorJob()
    private val scope = CoroutineScope(dispatcher)

    /**
     * Lazy, so the database is first opened from the init coroutine on the IO dispatcher, not on
     * the thread that builds the repository.
     */
    private val db by lazy {
        QuabezaDatabase.instance(context, this)
    }

    private val couponsDao by lazy { db.couponDao() }
    private val demandsDao by lazy { db.demandDao() }
    private val configsDao by lazy { db.configDao() }
    private val snoozeDao by lazy { db.snoozeDao() }

    /**
     * Copy-on-write, so code reading the list can iterate it while populateCouponsCache replaces
     * its contents.
     */
    private val couponsCache = CopyOnWriteArrayList<Coupon>()
    /**
     * Keeps checkout data for up to 10 extracted domain keys and evicts the least recently used
     * key when an eleventh is added.
     */
    internal val checkoutConfigCache = LruCache<String, DomainDataDto.DomainDataV1Dto>(10)

    init {
        // With launch, an uncaught failure while loading the cache goes to this handler, which
        // logs it rather than letting it propagate.
        scope.launch(CoroutineExceptionHandler { _, exception ->
            val message = "Something went wrong while doing repo ops"
            Log.e("[couponsdk]", message, exception)
            SLog.customLogger?.e(message, exception)
        }) {
            populateCouponsCache()
        }
    }

    private suspend fun populateCouponsCache() {
        val coupons = couponsDao.getAll()
        couponsCache.clear()
        couponsCache.addAll(
            coupons.map { couponsList ->
                couponsList.couponEntity.run {
                    // The logo url is derived from the brand domain; for brandDomain "shop.com" it
                    // ends in "/shop.com". lastUseTime is null when the coupon has no joined
                    // interaction row.
                    Coupon(
                        id,
                        code,
                        endDate,
                        startDate,
                        clickUrl,
                        brandDomain,
                        isHomepageCoupon,
                        "https://img.couponsdk.example/$brandDomain",
                        description,
                        couponsList.interactionEntity?.lastUseTime,
                        validCountriesCodes.toList()
                    )
                }
            }
        )
        SLog.info("updated coupons cache with: ${coupons.size}")
    }

    /**
     * True only when a config row exists and at least one demand is stored. With no config row,
     * the demand table is never counted.
     */
    suspend fun hasData() = withContext(scope.coroutineContext) {
        val config = configsDao.get()
        config != null && demandsDao.count() > 0
    }

    suspend fun fetchDemands() {
        val message = "fetching demands"
        Log.i("[couponsdk]", message)
        SLog.customLogger?.i(message)
        withContext(dispatcher) {
            // Copies any stored config into sdkConfig before the first page is requested.
            ensureConfigLoaded()
            // Urls followed during this call. If the server points back to one of them, the loop
            // stops rather than cycling forever.
            val processedUrls = mutableSetOf<String>()
            var totalCount = 0
            try {
                // resumes from the stored next page url, falls back to the first page
                var nextPageUrl = prefs.getString("demands_next_page_url", null)
                while (true) {
                    val currentUrl = nextPageUrl
                    // A null url means the first page. On a repeat, the return skips the
                    // total-count log.
                    if (currentUrl != null && processedUrls.contains(currentUrl)) {
                        SLog.info("Skipping [demands] already processed page [$currentUrl]")
                        return@withContext
                    }
                    @Suppress("UNCHECKED_CAST")
                    val response: MultiDataResponse<DemandDto, PageInfoDto> = nextPageUrl?.let {
                        api.fetchTypedList(it, typeInfo<MultiDataResponse<DemandDto, PageInfoDto>>())
                            as MultiDataResponse<DemandDto, PageInfoDto>
                    } ?: api.fetchDataList()

                    totalCount += response.data.size
                    response.data.map { demandDto ->
                        demandDto.toDemandEntity()
                    }.let { demandEntities ->
                        db.withTransaction {
                            demandsDao.saveDemands(demandEntities)
                            demandsDao.addMissingInteractions(demandEntities.map { it.rootDomain })
                        }
                    }

                    // The first page has no url, so it is never added to the set.
                    nextPageUrl?.apply {
                        processedUrls.add(this)
                    }
                    nextPageUrl = response.meta?.nextPage

                    // Saved after every page, so a later failure resumes from the next unfetched
                    // page. On the last page the value is null, which SharedPreferences treats as
                    // removing the key, so the next call starts over from page one.
                    prefs.edit {
                        putString("demands_next_page_url", nextPageUrl)
                    }

                    if (nextPageUrl.isNullOrBlank()) {
                        break
                    }
                }
                SLog.info("Total items [demands] retrieved: $totalCount [countryCode=${sdkConfig.countryCodeOverride}]")
            } catch (e: Throwable) {
                val errorMessage = "Something went wrong while processing paged data"
                Log.e("[couponsdk]", errorMessage, e)
                SLog.customLogger?.e(errorMessage, e)
                throw e
            }
        }
    }

    suspend fun getCheckoutConfig(domain: String): DomainData? = withContext(dispatcher) {
        try {
            val cachedValue = extractDomain(domain).let { domainKey ->
                checkoutConfigCache.get(domainKey)
                    ?: (api.fetchDomainData(domainKey) as DomainDataDto.DomainDataV1Dto).also { domainData ->
                        checkoutConfigCache.put(domainKey, domainData)
                    }
            }
            cachedValue.toDomainData(domain)
        } catch (e: Exception) {
            val message = "something went wrong while fetching brand data"
            Log.e("[couponsdk]", message, e)
            SLog.customLogger?.e(message, e)
            null
        }
    }

    suspend fun getCouponsForDomain(domain: String): List<Coupon> = withContext(dispatcher) {
        // Unlike the in-memory cache, these coupons always carry a null lastUseTime.
        couponsDao.getCoupons(domain).map {
            Coupon(
                it.id,
                it.code,
                it.endDate,
                it.startDate,
                it.clickUrl,
                it.brandDomain,
                it.isHomepageCoupon,
                "https://img.couponsdk.example/${it.brandDomain}",
                it.description,
                null,
                it.validCountriesCodes.toList()
            )
        }
    }

    suspend fun getDemands(domain: String): List<Demand> = withContext(dispatcher) {
        // The override is lowercased with Locale.ROOT, so "DE" becomes "de" whatever the device
        // locale is. A null override is passed through as null.
        demandsDao.getActiveForDomainAndCountry(
            domain,
            sdkConfig.countryCodeOverride?.lowercase(Locale.ROOT)
        ).map {
            Demand(
                it.demandEntity.redirectUrl,
                it.demandEntity.rootDomain,
                it.demandEntity.countryCode,
                "https://img.couponsdk.example/${it.demandEntity.rootDomain}",
                it.interactionEntity?.snoozeTime,
                it.interactionEntity?.lastUseTime,
                it.interactionEntity?.snoozeCount ?: 0
            )
        }
    }

    suspend fun hasActiveDemand(domain: String): Boolean = withContext(dispatcher) {
        // The current time is passed, so "active" is judged at the moment of the call.
        demandsDao.hasActiveDemand(
            domain,
            LocalDateTime.now(),
            sdkConfig.countryCodeOverride?.lowercase(Locale.ROOT)
        )
    }

    suspend fun markAsUsed(demand: Demand) {
        withContext(dispatcher) {
            // Records the use before setting the snooze. For example, a use at 10:00 gives a
            // snooze time of 10:00 the next day.
            demandsDao.upsertLastUseTime(demand.rootDomain)
            // A followed redirect is snoozed for a day, so coming back to the shop does not
            // redirect again.
            snoozeDao.updateSnoozeTime(LocalDateTime.now().plus(twentyFourHours.toJavaDuration()), demand.rootDomain)
        }
    }

    suspend fun ensureConfigLoaded() {
        withContext(dispatcher) {

            // An explicitly set campaign key takes precedence, and the stored config is left
            // unused.
            if (sdkConfig.campaignKey != null) return@withContext

            // With no stored row nothing changes. Overrides are kept as a JSON map from string to
            // OverrideInfo, and malformed JSON throws out of this call.
            configsDao.get()?.let { configEntity ->
                DynamicConfig(
                    campaignId = configEntity.campaignId,
                    dataRefreshPeriodMillis = configEntity.dataRefreshPeriodMillis,
                    dataRefreshDelayMillis = configEntity.dataRefreshDelayMillis,
                    configRefreshDelayMillis = configEntity.configRefreshDelayMillis,
                    analyticsUrlPath = configEntity.analyticsUrlPath,
                    overrides = Json.decodeFromString(
                        MapSerializer(String.serializer(), OverrideInfo.serializer()),
                        configEntity.overrides
                    ),
                    apiConfig = configEntity.apiConfig,
                    analyticsConfig = configEntity.analyticsConfig,
                    privacyPolicyUrl = configEntity.privacyPolicyUrl ?: "https://www.couponsdk.example/privacy-policy/",
                )
            }?.let { dynamicConfig ->
                sdkConfig.updateWithProperties(dynamicConfig)
            }
        }
    }

    suspend fun storeConfig(config: DynamicConfig) {
        // Runs in the caller's context rather than on the repository dispatcher. Overrides are
        // encoded with the same map serializer that ensureConfigLoaded uses to decode them.
        configsDao.save(
            ConfigEntity(
                campaignId = config.campaignId,
                dataRefreshPeriodMillis = config.dataRefreshPeriodMillis,
                dataRefreshDelayMillis = config.dataRefreshDelayMillis,
                configRefreshDelayMillis = config.configRefreshDelayMillis,
                analyticsUrlPath = config.analyticsUrlPath,
                privacyPolicyUrl = config.privacyPolicyUrl,
                overrides = Json.encodeToString(
                    MapSerializer(String.serializer(), OverrideInfo.serializer()),
                    config.overrides
                ),
                apiConfig = config.apiConfig,
                analyticsConfig = config.analyticsConfig
            )
        )
        val message = "config stored"
        Log.i("[couponsdk]", message)
        SLog.customLogger?.i(message)
    }
}
