/*
 * Acts as the SDK's public entry point. A host app calls setup with credentials, and the object
 * stores them in the shared sdk config, schedules two unique periodic WorkManager jobs and may
 * send a start analytics event. Coroutines run on a main-thread scope and switch to the IO
 * dispatcher for config writes and scheduling. Whether the accessibility service is enabled
 * decides whether data sync runs, whether onboarding is offered and what unmet requirements are
 * reported. initialize must run before any call that reads the application context, and
 * dependencies are taken lazily from Deps on first use.
 */
package app.quabeza.sdk.external

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.accessibility.AccessibilityManager
import android.webkit.WebView

import androidx.work.ExistingPeriodicWorkPolicy

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.QuabezaAccessibilityService
import app.quabeza.sdk.internal.CouponSdkWebViewCallback
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.Analytics
import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory
import app.quabeza.sdk.internal.data.network.QuabezaClientConfigWorker
import app.quabeza.sdk.internal.data.network.QuabezaDataSyncWorker
import app.quabeza.sdk.internal.domain.machine.StateMachine
import app.quabeza.sdk.internal.domain.seedCoupons
import app.quabeza.sdk.internal.ui.onboarding.OnboardingActivity
import app.quabeza.sdk.internal.utils.SLog


import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object QuabezaSdkFacade {
    private const val LOG_PREFIX = "[quabeza]"

    /**
     * Only SYSTEM is applied in this object, by the onboarding overload that takes a styling JSON.
     */
    enum class NightModeConfiguration { SYSTEM, LIGHT, DARK }

    data class Config(
        val authToken: String,
        val clientId: String,
        val language: String? = null,
    )

    /**
     * Each lazy property resolves its Deps value on first access, so Deps must be ready before any
     * member that touches these properties is called.
     */
    private val preferences by lazy {
        Deps.sdkPreferences
    }

    private val couponsRepo by lazy {
        Deps.repo.value
    }

    internal val sdkConfig by lazy {
        Deps.sdkConfig.value
    }

    internal val workManager by lazy {
        Deps.workManager.value
    }

    /**
     * The SupervisorJob keeps a failed child, such as one setup run, from cancelling the scope and
     * later launches.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var eventListener: QuabezaEventListener? = null
    /**
     * This must be set through initialize first, or the accessibility check and launchDataSyncJob
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    internal val sdkWebViewFacade: CouponSdkWebViewCallback by lazy {
        Deps.couponSdkWebViewCallback.value
    }

    /**
     * Reads and writes go straight to sdkConfig, so the value lives wherever sdkConfig keeps it.
     */
    var countryCodeOverride: String?
        get() = sdkConfig.countryCodeOverride
        set(value) {
            sdkConfig.countryCodeOverride = value
        }

    internal suspend fun launchDataSyncJob() {
        // When the app's package name equals this literal, the accessibility check is skipped and
        // sync is always scheduled.
        val isDebug = appContext.packageName == "com.saversleague.coupons"
        if (isDebug.not() && isAccessibilityServiceEnabled().not()) {
            return
        }
        // If the repository already has data, any existing schedule is kept (KEEP). Otherwise the
        // schedule is replaced, restarting the period.
        val hasData = couponsRepo.hasData()
        schedulePeriodicSync(hasData)
    }

    internal suspend fun schedulePeriodicSync(keepExisting: Boolean) {
        withContext(Dispatchers.IO) {
            workManager?.let { workManager ->
                try {
                    // Scheduling only happens once setup has stored a non-blank token and client
                    // id. Otherwise the skip is logged and nothing is enqueued.
                    if (sdkConfig.authToken.isNotBlank() && sdkConfig.clientId.isNotBlank()) {
                        workManager.enqueueUniquePeriodicWork(
                            "config-sync-worker",
                            if (keepExisting) ExistingPeriodicWorkPolicy.KEEP else ExistingPeriodicWorkPolicy.REPLACE,
                            QuabezaDataSyncWorker.createPeriodicRequest(
                                repeatInterval = (
                                    (sdkConfig.dynamicConfig?.dataRefreshPeriodMillis
                                        ?: 12.toDuration(DurationUnit.HOURS).inWholeMilliseconds) +
                                            (sdkConfig.dynamicConfig?.dataRefreshDelayMillis ?: (Random.nextInt(
                                                10,
                                                50
                                            ).toDuration(DurationUnit.MINUTES).inWholeMilliseconds))
                                )
                            )
                        )
                    } else {
                        val msg =
                            "Cannot schedule data sync, as sdk isn't fully initialized (missing config auth/clientId)"
                        Log.e(LOG_PREFIX, msg)
                        SLog.customLogger?.e(msg, null)

                    }
                } catch (t: Throwable) {
                    val msg = "Something went wrong during init"
                    Log.e(LOG_PREFIX, msg, t)
                    SLog.customLogger?.e(msg, t)
                }
            } ?: run {
                val msg = "Cannot schedule as workManager is null"
                Log.e(LOG_PREFIX, msg)
                SLog.customLogger?.e(msg, null)
            }
        }

    }

    internal suspend fun scheduleClientConfigurationSync() {
        withContext(Dispatchers.IO) {
            workManager?.let { workManager ->
                try {
                    if (sdkConfig.authToken.isNotBlank() && sdkConfig.clientId.isNotBlank()) {
                        workManager.enqueueUniquePeriodicWork(
                            "client-config-sync-worker",
                            ExistingPeriodicWorkPolicy.KEEP,
                            QuabezaClientConfigWorker.createPeriodicRequest(
                                sdkConfig.dynamicConfig?.configRefreshDelayMillis
                                    ?: 30.toDuration(DurationUnit.MINUTES).inWholeMilliseconds
                            )
                        )
                    } else {
                        val msg =
                            "Cannot schedule client config sync, as sdk isn't fully initialized (missing config auth/clientId)"
                        Log.e(LOG_PREFIX, msg)
                        SLog.customLogger?.e(msg, null)
                    }
                } catch (t: Throwable) {
                    val msg = "Something went wrong during client config sync scheduling"
                    Log.e(LOG_PREFIX, msg, t)
                    SLog.customLogger?.e(msg, t)
                }
            } ?: run {
                val msg = "Cannot schedule as workManager is null"
                Log.e(LOG_PREFIX, msg)
                SLog.customLogger?.e(msg, null)
            }
        }
    }

    internal fun initialize(context: Context) {
        appContext = context
    }

    internal fun onQuabezaEvent(event: QuabezaEvent) {
        SLog.info("Sending Quabeza event: $event")
        // Finishing onboarding is when the accessibility service may have just been enabled, so
        // the gated data sync is attempted again. The listener is notified for every event.
        if (event == QuabezaEvent.ONBOARDING_FINISHED) {
            scope.launch {
                launchDataSyncJob()
            }
        }
        eventListener?.onQuabezaEvent(event)
    }

    fun addCustomLogger(logger: CustomLogger) {
        SLog.customLogger = logger
    }

    /**
     * The work is launched asynchronously, so setup returns before the credentials are stored.
     */
    fun setup(config: Config) {
        val msg = "Setting up Quabeza SDK config"
        Log.i(LOG_PREFIX, msg)
        SLog.customLogger?.i(msg)
        scope.launch {
            // Credentials are written before scheduling because both schedulers skip their work
            // when the token or client id is blank.
            withContext(Dispatchers.IO) {
                sdkConfig.authToken = config.authToken
                sdkConfig.clientId = config.clientId
                sdkConfig.setLanguageKey(config.language)
            }
            sdkConfig.generateInstallationId()
            scheduleClientConfigurationSync()
            launchDataSyncJob()

            withContext(Dispatchers.IO) {
                // The start event is sent only while this preference is false. It is sent with
                // immediate set to true.
                if (Deps.sdkPreferences.getBoolean("sdk_start_sent_key", false).not()) {
                    Analytics.trackEvent(
                        AnalyticsEvent.Builder(EventCategory.Sdk).apply {
                            name = "sdk_start"
                        },
                        immediate = true,
                    )
                }
            }
        }

    }

    /**
     * Passing false forces REPLACE, so the sync job is re-enqueued with a fresh interval even when
     * data exists.
     */
    fun refreshData() {
        scope.launch {
            schedulePeriodicSync(false)
        }

    }

    /**
     * Each call of the returned lambda asks the web view callback for a handler built from the
     * page and URL, then invokes that handler with the same WebView.
     */
    fun getWebViewOnPageFinishedLoadingCallback(): (WebView, String?) -> Unit = { webView, url ->
        sdkWebViewFacade.onPageFinishedLoading(webView, url)(webView)
    }

    fun onExternalMarketingCampaignKeyReceived(key: String) {
        sdkConfig.setExternalMarketingCampaignKey(key)
    }

    /**
     * Returns an empty list when every checked requirement is met. Here only the accessibility
     * requirement is checked, so the list holds at most one entry.
     */
    fun unmetRequirements(): List<SdkRequirement> {
        val isAccessibilityServiceEnabled = isAccessibilityServiceEnabled()

        return buildList {
            if (isAccessibilityServiceEnabled.not()) {
                add(SdkRequirement.ACCESSIBILITY)
            }
        }
    }

    fun isAccessibilityServiceEnabled(): Boolean {
        val am =
            appContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // A service matches only when both its package and its class name equal this app's package
        // and QuabezaAccessibilityService. The loop returns at the first match, and an empty list
        // yields false.
        am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
            .forEach {
                if (it.resolveInfo.serviceInfo.packageName == appContext.packageName
                    && it.resolveInfo.serviceInfo.name == QuabezaAccessibilityService::class.java.name
                ) {
                    return true
                }
            }
        return false
    }


    /**
     * Returns true only when the service is disabled, onboarding is not marked finished, dynamic
     * config exists with a non-empty campaign id, and apiConfig is absent or not disabling
     * everything.
     */
    fun isOnboardingAvailable(): Boolean {
        if (isAccessibilityServiceEnabled()) {
            return false
        }
        if (sdkConfig.prefs.getBoolean(
                "onboarding_finished",
                false
            ).not()
        ) {
            val countryInfo = sdkConfig.dynamicConfig
            val campaignId = countryInfo?.campaignId
            val apiConfig = countryInfo?.apiConfig
            return (countryInfo != null) && campaignId?.isNotEmpty() == true &&
                (apiConfig == null || apiConfig.disableAll.not())
        }
        return false
    }

    fun launchSdkOnboardingActivity(activity: Activity, onboardingCustomizationJson: String) {
        // This overload also forces the night mode to SYSTEM before storing the caller's styling
        // JSON.
        sdkConfig.setNightModeConfiguration(NightModeConfiguration.SYSTEM)
        sdkConfig.setOnboardingStylingJson(onboardingCustomizationJson)
        if (isOnboardingAvailable()) {
            activity.startActivity(
                Intent(activity, OnboardingActivity::class.java))
        } else {
            // With onboarding unavailable but the service still disabled, OnboardingActivity is
            // opened anyway through goToToAccessibilityOnboarding. Only an already-enabled service
            // ends in a log message.
            if (isAccessibilityServiceEnabled().not()) {
                goToToAccessibilityOnboarding(activity)
            } else {
                val msg = "onboarding already finished. no need to relaunch."
                Log.i(LOG_PREFIX, msg)
                SLog.customLogger?.i(msg)
            }
        }
    }

    fun launchSdkOnboardingActivity(activity: Activity) {
        // Uses the bundled default styling string and leaves the night mode setting as it was.
        sdkConfig.setOnboardingStylingJson(activity.getString(R.string.default_customization))
        if (isOnboardingAvailable()) {
            activity.startActivity(
                Intent(activity, OnboardingActivity::class.java))
        } else {
            if (isAccessibilityServiceEnabled().not()) {
                goToToAccessibilityOnboarding(activity)
            } else {
                val msg = "onboarding already finished. no need to relaunch."
                Log.i(LOG_PREFIX, msg)
                SLog.customLogger?.i(msg)
            }
        }
    }

    fun goToToAccessibilityOnboarding(activity: Activity) {
        activity.startActivity(
            Intent(
                activity,
                OnboardingActivity::class.java
            )
        )
    }

    fun goToToAccessibilitySettings(activity: Activity) {
        // The permission state is reset to 0 before the system accessibility settings screen
        // opens. apply writes it asynchronously.
        preferences.edit().putInt("permission_state", 0).apply()
        activity.startActivity(
            Intent(
                android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS
            )
        )
    }

    fun registerEventListener(listener: QuabezaEventListener) {
        // Only one listener is held, so a later registration replaces the earlier one.
        eventListener = listener
    }

    val campaignId: String?
        get() {
            // Read from sdkConfig on every access, so it reflects the latest stored key.
            return sdkConfig.campaignKey
        }

    fun trackOfferDisplay(context: String) {
        // The second argument, true, is the immediate flag, matching how setup sends its start
        // event.
        Analytics.trackEvent(builder = AnalyticsEvent.Builder(EventCategory.Sdk).apply {
            name = "offer_display"
            payload["context"] = context
        }, true)
    }

    fun configureTestSavings() {
        Log.w("Quabeza", "Configuring test savings. Are you sure you want to enable this ?")
        // The reload flag is set before seeding, so the state machine is flagged to reload before
        // the seeded coupons are added.
        StateMachine.forceReload = true
        couponsRepo.seedCoupons()
    }
}
