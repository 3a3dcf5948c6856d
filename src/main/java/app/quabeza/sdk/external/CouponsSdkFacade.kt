package app.quabeza.sdk.external

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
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
import app.quabeza.sdk.internal.analytics.AnalyticsName
import app.quabeza.sdk.internal.data.network.QuabezaClientConfigWorker
import app.quabeza.sdk.internal.data.network.QuabezaDataSyncWorker
import app.quabeza.sdk.internal.domain.seedCoupons
import app.quabeza.sdk.internal.domain.machine.StateMachine
import app.quabeza.sdk.internal.ui.onboarding.OnboardingActivity
import app.quabeza.sdk.internal.utils.SLog

import java.util.concurrent.TimeUnit

import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object CouponsSdkFacade {

    private val preferences by lazy { Deps.sdkPreferences }

    private val couponsRepo by lazy { Deps.repo.value }
    private val sdkConfig by lazy { Deps.sdkConfig.value }
    private val webViewFacade: CouponSdkWebViewCallback by lazy { Deps.couponSdkWebViewCallback.value }

    private val workManager by lazy { Deps.workManager.value }

    /**
     * SupervisorJob keeps one failed launch from cancelling the other coroutines in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private var eventListener: QuabezaEventListener? = null

    /**
     * Must be set through initialize before any method that reads it, or access throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var appContext: Context

    internal fun initialize(context: Context) {
        appContext = context
    }

    private fun launchDataSyncJob() {
        scope.launch {
            // Sync is scheduled for that package name regardless of the accessibility service;
            // every other host needs the service enabled.
            if (appContext.packageName == "com.example.shopper" || isAccessibilityServiceEnabled()) {
                val shouldBeKept = couponsRepo.hasData()
                schedulePeriodicSync(shouldBeKept)
            }
        }
    }

    internal fun onQuabezaEvent(event: QuabezaEvent) {
        if (event == QuabezaEvent.ONBOARDING_FINISHED) {
            // Sync is scheduled before the listener hears the event.
            launchDataSyncJob()
        }
        SLog.info("Sending Quabeza event: $event")
        eventListener?.onQuabezaEvent(event)
    }

    fun addCustomLogger(logger: CustomLogger) {
        SLog.customLogger = logger
    }

    fun setup(config: Config) {
        SLog.info("Setting up Quabeza SDK config")
        sdkConfig.authToken = config.authToken
        sdkConfig.clientId = config.clientId
        sdkConfig.setLanguageKey(config.language)
        scope.launch {
            sdkConfig.generateInstallationId()
        }
        scheduleClientConfigurationSync()
        launchDataSyncJob()
        // Once this flag is stored as true, setup stops sending the start event.
        if (!Deps.sdkPreferences.getBoolean("sdk_start_sent_key", false)) {
            val startEvent = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Sdk)
            startEvent.name = "sdk_start"
            Analytics.trackEvent(startEvent, true)
        }
    }

    fun refreshData() {
        schedulePeriodicSync(shouldBeKept = false)
    }

    fun getWebViewOnPageFinishedLoadingCallback(): (webView: WebView, url: String?) -> Unit {
        return { webView, url -> webViewFacade.onPageFinishedLoading(webView, url) }
    }

    fun onExternalMarketingCampaignKeyReceived(key: String) {
        sdkConfig.setExternalMarketingCampaignKey(key)
    }


    /**
     * An empty list means every requirement is met; accessibility is the only one checked.
     */
    fun unmetRequirements(): List<SdkRequirement> {
        val isAccessibilityServiceEnabled = isAccessibilityServiceEnabled()
        return buildList {
            if (!isAccessibilityServiceEnabled) {
                add(SdkRequirement.ACCESSIBILITY)
            }
        }
    }

    fun isAccessibilityServiceEnabled(): Boolean {
        val enabledServices = (appContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
            .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)

        for (enabledService in enabledServices) {
            val enabledServiceInfo = enabledService.resolveInfo.serviceInfo
            // Both package and class must match, so the same service enabled for a different app
            // does not count.
            if (enabledServiceInfo.packageName == appContext.packageName && enabledServiceInfo.name == QuabezaAccessibilityService::class.java.name) return true
        }

        return false
    }

    fun isOnboardingAvailable(): Boolean {
        if (isAccessibilityServiceEnabled()) return false
        if (sdkConfig.prefs.getBoolean("onboarding_finished", false)) return false
        val campaignId = sdkConfig.dynamicConfig?.campaignId
        val apiConfig = sdkConfig.dynamicConfig?.apiConfig
        // Returns true only when the campaign id is non-empty and apiConfig is null or has
        // disableAll set to false; a null dynamicConfig yields false.
        val isAvailable = campaignId != null && campaignId.isNotEmpty() &&
                (apiConfig == null || !apiConfig.disableAll)
        return isAvailable
    }

    fun launchSdkOnboardingActivity(activity: Activity, onboardingCustomizationJson: String) {
        // Only this overload forces SYSTEM night mode; the other leaves the stored mode as is.
        sdkConfig.setNightModeConfiguration(NightModeConfiguration.SYSTEM)
        sdkConfig.setOnboardingStylingJson(onboardingCustomizationJson)

        // Checked in order: full onboarding, then accessibility onboarding when the service is
        // off, otherwise nothing is launched.
        if (isOnboardingAvailable()) {
            activity.startActivity(Intent(activity, OnboardingActivity::class.java))
        } else if (!isAccessibilityServiceEnabled()) {
            goToToAccessibilityOnboarding(activity)
        } else {
            SLog.info("onboarding already finished. no need to relaunch.")
        }
    }

    fun launchSdkOnboardingActivity(activity: Activity) {
        sdkConfig.setOnboardingStylingJson(activity.getString(R.string.default_customization))

        if (isOnboardingAvailable()) {
            activity.startActivity(Intent(activity, OnboardingActivity::class.java))
        } else if (!isAccessibilityServiceEnabled()) {
            goToToAccessibilityOnboarding(activity)
        } else {
            SLog.info("onboarding already finished. no need to relaunch.")
        }
    }

    fun goToToAccessibilityOnboarding(activity: Activity) {
        activity.startActivity(Intent(activity, OnboardingActivity::class.java))
    }

    fun goToToAccessibilitySettings(activity: Activity) {
        // Permission state is reset to 0 before leaving for system settings.
        preferences.edit().putInt("permission_state", 0).apply()
        activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    fun registerEventListener(listener: QuabezaEventListener) {
        eventListener = listener
    }

    /**
     * Indicate you are showing coupons to your user.
     */
    fun trackOfferDisplay(context: String) {
        val offerDisplayEvent = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Sdk)
        offerDisplayEvent.name = "offer_display"
        offerDisplayEvent.payload["context"] = context
        Analytics.trackEvent(offerDisplayEvent, true)
    }

    /**
     * Configure test savings.
     */
    fun configureTestSavings() {
        Log.w("Quabeza", "Configuring test savings. Are you sure you want to enable this ?")
        StateMachine.forceReload = true
        couponsRepo.seedCoupons()
    }

    fun getCampaignId(): String? {
        return sdkConfig.campaignKey
    }

    var countryCodeOverride: String?
        get() = sdkConfig.countryCodeOverride
        set(value) {
            sdkConfig.countryCodeOverride = value
        }

    data class Config(
        val authToken: String,
        val clientId: String,
        val language: String? = null,
    )

    enum class NightModeConfiguration {
        SYSTEM,
        LIGHT,
        DARK
    }

    private fun schedulePeriodicSync(shouldBeKept: Boolean) {
        if (workManager == null) {
            SLog.error("Cannot schedule as workManager is null", null)
            return
        }
        try {
            // Blank auth token or client id means setup has not supplied config yet; scheduling is
            // skipped rather than run without credentials.
            if (sdkConfig.authToken.isBlank() || sdkConfig.clientId.isBlank()
            ) {
                SLog.error("Cannot schedule data sync, as sdk isn't fully initialized (missing config auth/clientId)", null)
                return
            }
            // Interval is the configured or 12-hour base plus configured or random 10–49 minute
            // offset, then truncated to whole hours: 12 h + 30 min = 45,000,000 ms, toHours gives
            // 12.
            val workRequest =
                QuabezaDataSyncWorker.createPeriodicRequest(
                    TimeUnit.MILLISECONDS.toHours(
                        (sdkConfig.dynamicConfig?.dataRefreshPeriodMillis ?: 12.toDuration(DurationUnit.HOURS).inWholeMilliseconds) +
                                (sdkConfig.dynamicConfig?.dataRefreshDelayMillis ?: Random.nextInt(10, 50).toDuration(DurationUnit.MINUTES).inWholeMilliseconds),
                    ),
                )
            // All data syncs share one unique name, so KEEP leaves a running schedule intact while
            // REPLACE cancels it and starts over; refreshData always replaces.
            workManager?.enqueueUniquePeriodicWork(
                "config-sync-worker",
                if (shouldBeKept) ExistingPeriodicWorkPolicy.KEEP else ExistingPeriodicWorkPolicy.REPLACE,
                workRequest,
            )
        } catch (e: Throwable) {
            // Any scheduling failure is logged and swallowed so callers never see it.
            SLog.error("Something went wrong during init", e)
        }
    }

    private fun scheduleClientConfigurationSync() {
        if (workManager == null) {
            SLog.error("Cannot schedule as workManager is null", null)
            return
        }
        try {
            if (sdkConfig.authToken.isBlank() || sdkConfig.clientId.isBlank()
            ) {
                SLog.error("Cannot schedule client config sync, as sdk isn't fully initialized (missing config auth/clientId)", null)
                return
            }

            // KEEP means repeated setup calls do not reset an existing schedule; without a
            // configured value the interval is 30 minutes.
            workManager?.enqueueUniquePeriodicWork(
                "client-config-sync-worker",
                ExistingPeriodicWorkPolicy.KEEP,
                QuabezaClientConfigWorker.createPeriodicRequest(sdkConfig.dynamicConfig?.configRefreshDelayMillis ?: 30.toDuration(DurationUnit.MINUTES).inWholeMilliseconds),
            )
        } catch (e: Throwable) {
            SLog.error("Something went wrong during client config sync scheduling", e)
        }
    }
}
