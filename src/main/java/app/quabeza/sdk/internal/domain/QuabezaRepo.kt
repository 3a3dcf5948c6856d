/*
 * Caches and serves SDK data (demands, coupons, per-domain checkout data, dynamic config and
 * product page info) from a Room database, and fetches fresh data through CsdkApi. Most public
 * suspend methods switch onto one shared single-threaded IO context, so database and preference
 * work from different callers runs one step at a time. At construction a background job fills an
 * in-memory coupon list. fetchDemands first loads the stored config, then walks the paged demand
 * feed, resuming from a page URL saved in SharedPreferences and writing each page to the database.
 * Checkout data goes through a small LRU cache before the API is called, and product info older
 * than one day counts as expired.
 */
package app.quabeza.sdk.internal.domain

import android.content.Context
import android.content.SharedPreferences
import androidx.collection.LruCache
import androidx.core.content.edit
import androidx.room.withTransaction
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.internal.crashreporter.ApiResponseDataValidator
import app.quabeza.sdk.internal.crashreporter.Validation
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.internal.data.local.DatabaseDestructiveMigrationListener
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.OverrideInfo
import app.quabeza.sdk.internal.data.local.dao.ConfigDao
import app.quabeza.sdk.internal.data.local.dao.CouponDao
import app.quabeza.sdk.internal.data.local.dao.DEMAND_TTL
import app.quabeza.sdk.internal.data.local.dao.DemandDao
import app.quabeza.sdk.internal.data.local.dao.ProductInfoDao
import app.quabeza.sdk.internal.data.local.model.ConfigEntity
import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.local.model.normalizeUrl
import app.quabeza.sdk.internal.data.local.model.toCoupon
import app.quabeza.sdk.internal.data.local.model.toDynamicConfig
import app.quabeza.sdk.internal.data.local.model.toPageInfoResult
import app.quabeza.sdk.internal.data.local.model.toProductInfoEntity
import app.quabeza.sdk.internal.data.network.BrandImageUrlBuilder
import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.data.network.MultiDataResponse
import app.quabeza.sdk.internal.data.network.model.DemandDto
import app.quabeza.sdk.internal.data.network.model.PageInfoDto
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.domain.model.Demand
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.utils.SLog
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
import java.util.concurrent.CopyOnWriteArrayList
import unnamed.DomainData
import unnamed.DomainDataDto
import unnamed.createDomainData

/**
 * Implements the destructive-migration listener because createDatabase passes this repo to
 * QuabezaDatabase.getInstance, which lets the database call back here when its tables are wiped.
 */
internal class QuabezaRepo(
    private val context: Context,
    private val sdkConfig: SdkConfig,
    private val api: CsdkApi,
    private val prefs: SharedPreferences
) : DatabaseDestructiveMigrationListener {

    /**
     * limitedParallelism(1) lets at most one coroutine run on this IO slice at a time, so DAO
     * calls and prefs edits made through this context never overlap. SupervisorJob keeps one
     * failed child, such as the init job, from cancelling the whole scope.
     */
    private val coroutineContext = (Dispatchers.IO.limitedParallelism(1)) + SupervisorJob()
    private val scope = CoroutineScope(coroutineContext)
    /**
     * Opened lazily on first use, which is normally inside the IO scope. The DAO delegates below
     * only touch the database when they are first read.
     */
    private val database: QuabezaDatabase by lazy { createDatabase() }
    private val couponDao: CouponDao by lazy { createCouponDao() }
    private val demandDao: DemandDao by lazy { createDemandDao() }
    private val configDao: ConfigDao by lazy { createConfigDao() }
    private val productInfoDao: ProductInfoDao by lazy { createProductInfoDao() }

    /**
     * Lets readers iterate while populateCouponsCache refills it. Because the refill clears the
     * list before adding to it, a reader that falls between those two steps can see an empty list.
     */
    private val couponsCache = CopyOnWriteArrayList<Coupon>()

    /**
     * LRU cache for domain data, keyed by domain name.
     */
    private val domainDataCache =
        LruCache<String, DomainDataDto.DomainDataV1Dto>(10)

    init {
        // Logs a failed initial coupon load instead of letting it propagate, so the supervised
        // scope stays usable afterwards.
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            SLog.e("Something went wrong while populating coupons repo", throwable)
        }
        scope.launch(errorHandler) {
            populateCouponsCache()
        }
    }

    private fun createDatabase() = QuabezaDatabase.getInstance(context, this)

    private fun createCouponDao() = database.couponDao()

    private fun createDemandDao() = database.demandDao()

    private fun createConfigDao() = database.configDao()

    private fun createProductInfoDao() = database.productInfoDao()

    /**
     * Invoked after a migration dropped the stored data. Asking the facade to refresh repopulates
     * the tables.
     */
    override fun onDestructiveMigration() {
        SLog.e("Destructive migration has occurred. Triggering data refresh", null)
        QuabezaSdkFacade.refreshData()
    }

    /**
     * Returns true only when a config row exists and at least one demand is stored. An empty
     * demand table alone gives false.
     */
    suspend fun hasData(): Boolean = withContext(scope.coroutineContext) {
        return@withContext (configDao.getConfig() != null && demandDao.count() > 0)
    }

    suspend fun fetchDemands() {

        SLog.i("fetching demands")

        // The first page is checked against DEMANDS. Later pages are checked against the redirect
        // and root-domain validations, minus any already in performedValidations.
        val requestedValidations = setOf(Validation.DEMANDS)
        val nextPageValidations = setOf(
            Validation.DEMAND_REDIRECT,
            Validation.DEMAND_ROOT_DOMAIN
        )
        withContext(coroutineContext) {
            ensureConfigLoaded()
            try {
                val alreadyProcessedUrls = mutableSetOf<String>()
                val performedValidations = mutableSetOf<Validation>()
                var totalItemsCount = 0
                // Starting from the saved next-page URL lets a crawl that was interrupted continue
                // where it stopped. A null value starts from the first page.
                var currentPageUrl: String? =
                    prefs.getString("demands_next_page_url", null)
                do {
                    val pageUrl = currentPageUrl
                    var response: MultiDataResponse<DemandDto, PageInfoDto>? = null
                    if (pageUrl != null) {
                        // handle paging

                        // we prevent reprocessing the same page multiple times
                        if (pageUrl in alreadyProcessedUrls) {
                            SLog.warn("Skipping [demands] already processed page [$pageUrl]")
                            return@withContext
                        }

                        response = fetchPage(pageUrl)
                        performedValidations.plus(
                            ApiResponseDataValidator.validate(
                                response,
                                (nextPageValidations - performedValidations).toList()
                            )
                        )
                    }
                    // Reached when no page URL is saved or fetchPage gave null. With the API
                    // disabled an empty page without pageInfo is used, so next is null and the
                    // loop ends after one pass.
                    if (response == null) {
                        // first page, also used when a paged request returned nothing

                        response = if (api.sdkConfig.isApiDisabled()) {
                            MultiDataResponse<DemandDto, PageInfoDto>(
                                data = emptyList()
                            )
                        } else {
                            api.service.getDemands()
                        }
                        ApiResponseDataValidator.validate(
                            response,
                            requestedValidations.toList()
                        )
                    }

                    val items = response.data
                    SLog.debug("Retrieved items [demands]: ${items.size}")
                    totalItemsCount += items.size

                    // The page is stored before its next URL is persisted. If the process dies
                    // between the two, that page is fetched again on resume.
                    storeDemands(items)

                    currentPageUrl?.let { alreadyProcessedUrls += it }
                    val nextPageUrl = response.pageInfo?.next
                    // After the last page nextPageUrl is null, and putString with null removes the
                    // key, so the next run starts from the first page.
                    prefs.edit {
                        putString("demands_next_page_url", nextPageUrl)
                    }
                    SLog.debug("next url [demands] : $nextPageUrl")
                    currentPageUrl = nextPageUrl

                } while (!nextPageUrl.isNullOrBlank())
                SLog.i("Total items [demands] retrieved: $totalItemsCount [countryCode=${sdkConfig.countryCode}]")
            } catch (t: Throwable) {
                SLog.e("Something went wrong while processing paged data", t)
                throw t
            }
        }
    }


    private suspend fun fetchPage(
        next: String
    ): MultiDataResponse<DemandDto, PageInfoDto>? {
        return api.service.getDemandsByUrl(next)
    }

    private suspend fun storeDemands(dtos: List<DemandDto>) {
        val demands = dtos.map {
            DemandEntity(
                id = it.id,
                domain = it.domain,
                target_url = it.targetUrl,
                is_root_domain = it.isRootDomain ?: false
            )
        }
        // Inserts one page's rows in a single transaction, so either all of them are written or
        // none are.
        database.withTransaction {
            demandDao.insertAll(demands)
        }
    }

    /**
     * Cached per extracted domain name, so several confirmation URLs on the same domain share one
     * API call. Any exception, including the cast failing when the response is not a
     * DomainDataV1Dto, returns null, and nothing is cached because put runs only after a
     * successful cast.
     */
    suspend fun getCheckoutConfig(confirmationUrl: String): DomainData? = withContext(coroutineContext) {
        try {
            // first check the LRU cache
            val domainName = extractDomainName(confirmationUrl)

            var domainData = domainDataCache[domainName]
            if (domainData == null) {
                domainData = if (api.sdkConfig.isApiDisabled()) {
                    DomainDataDto.Unknown
                } else {
                    api.service.getDomainData(domainName)
                } as DomainDataDto.DomainDataV1Dto
                domainDataCache.put(domainName, domainData)
            }
            createDomainData(domainData, confirmationUrl)
        } catch (ex: Exception) {
            SLog.e("something went wrong while fetching brand data", ex)
            null
        }
    }

    suspend fun hasActiveDemand(domain: String): Boolean = withContext(coroutineContext) {
        // DEMAND_TTL is passed as whole seconds through the olderThan parameter, the same window
        // getDemands uses.
        demandDao.hasActiveDemand(
            domain = domain,
            olderThan =
                DEMAND_TTL.inWholeSeconds
        )
    };

    suspend fun getCouponsForDomain(domain: String): List<Coupon> =
        withContext(coroutineContext) {
            // The brand image URL is built from each coupon's domain. The skus are turned into a
            // List for the Coupon.
            couponDao.getByDomain(domain)
                .map {
                    val imageUrl = BrandImageUrlBuilder.build(it.domain)
                    Coupon(
                        it.code,
                        it.title,
                        it.startDate,
                        it.endDate,
                        it.description,
                        it.domain,
                        it.isActive,
                        imageUrl,
                        it.redeemUrl,
                        null,
                        it.skus.toList(),
                    )
                }
        }

    /**
     * Get cached PageInfo for a URL.
     * Returns null if no cache entry exists or if the cache entry is expired (older than 1 day).
     */
    suspend fun getCachedProductInfo(url: String): PageInfoResult? = withContext(coroutineContext) {
        // The lookup uses the normalized form of the URL, not the raw one.
        val normalizedUrl = normalizeUrl(url)
        SLog.debug("[ProductCache] Looking up normalized URL: $normalizedUrl (original: $url)")
        
        val cachedInfo = productInfoDao.getByUrl(normalizedUrl)
        if (cachedInfo != null) {
            SLog.debug("[ProductCache] Found cached entry, cachedAt: ${cachedInfo.cachedAt}")
            // An entry cached 23 hours ago is after now minus one day, so it is returned. One
            // cached 25 hours ago gives null. Expired rows are not deleted here; cacheProductInfo
            // prunes them.
            if (cachedInfo.cachedAt.isAfter(LocalDateTime.now().minusDays(1))) {
                SLog.debug("[ProductCache] Cache entry is valid, returning cached result")
                cachedInfo.toPageInfoResult()
            } else {
                SLog.debug("[ProductCache] Cache entry expired")
                null
            }
        } else {
            SLog.debug("[ProductCache] No cached entry found")
            null
        }
    }

    /**
     * get active demands for specific domain
     */
    suspend fun getDemands(domain: String): List<Demand> = withContext(coroutineContext) {
        demandDao.getActiveDemands(
            domain = domain,
            olderThan =
                DEMAND_TTL.inWholeSeconds
        ).map {
            // lastUsedDate is null when the demand has no interaction record.
            Demand(
                domain = it.demand.domain,
                targetUrl = it.demand.target_url,
                isRootDomain = it.demand.is_root_domain,
                brandImageUrl = BrandImageUrlBuilder.build(it.demand.domain),
                lastUsedDate = it.interactions?.last_used_date,
                id = it.demand.id,
            )
        }
    }

    /**
     * Replaces the whole in-memory list with every stored coupon, each mapped with its brand image
     * URL. In this class it runs only from init.
     */
    private suspend fun populateCouponsCache() {
        val coupons = couponDao.getAll()
        couponsCache.clear()
        couponsCache.addAll(coupons.map { coupon ->
            val couponBrandImageUrl = BrandImageUrlBuilder.build(coupon.coupon.domain)
            coupon.toCoupon(brandImageUrl = couponBrandImageUrl)
        })
        SLog.i("updated coupons cache with: ${coupons.size}")
    }

    /**
     * Skips the database read once the dynamic config is loaded. With no stored row nothing
     * changes, and fetchDemands goes on with the current sdkConfig.
     */
    private suspend fun ensureConfigLoaded() {
        if (sdkConfig.isDynamicConfigLoaded()) return
        val config = configDao.getConfig()
        if (config != null) {
            val sdkConfig = config.toDynamicConfig()
            SLog.debug("loaded config from db: $sdkConfig")
            this.sdkConfig.updateDynamicConfig(sdkConfig)
            // Keeps the domain ignore filter in step with the config that was just loaded.
            DomainIgnoreFilter.update(sdkConfig.ignoredDomains)
        }
    }

    suspend fun storeConfig(config: DynamicConfig) {
        // The overrides map is turned into a JSON string before it goes into ConfigEntity.
        val overrideMap = Json.encodeToString(
            MapSerializer(
                String.serializer(),
                OverrideInfo.serializer()
            ), config.overrides
        )
        val configEntity =
            ConfigEntity(
                config.id,
                config.createdAt,
                config.updatedAt,
                config.expiresAt,
                config.version,
                config.environment,
                overrideMap,
                config.apiConfig,
                config.analyticsConfig,
                config.rules,
                config.errorsConfig,
                config.featureConfig
            )
        // Unlike most methods here, this runs in the caller's context rather than the repo's
        // single-threaded one.
        configDao.insertConfig(configEntity)
        SLog.i("config stored")
    }

    suspend fun markAsUsed(demand: Demand) {
        withContext(coroutineContext) {
            demandDao.markAsUsed(demand.id)
        }
    }

    /**
     * Inserts the new entry first, then deletes entries cached more than one day before now. Each
     * step is a separate switch onto the repo context.
     */
    suspend fun cacheProductInfo(result: PageInfoResult) {
        withContext(coroutineContext) {
            val entity = result.toProductInfoEntity()
            SLog.debug("[ProductCache] Saving to cache: url=${entity.url}, pageType=${entity.pageType}, hasProductInfo=${entity.productInfo != null}")
            productInfoDao.insert(entity)
        }
        withContext(coroutineContext) {
            val expirationDateTime = LocalDateTime.now().minusDays(1)
            productInfoDao.deleteOlderThan(expirationDateTime)
        }
    }
}
