package app.quabeza.sdk.external

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityManager
import android.webkit.WebView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.work.ExistingPeriodicWorkPolicy

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.QuabezaAccessibilityService
import app.quabeza.sdk.internal.CouponSdkWebViewCallback
import app.quabeza.sdk.internal.CouponSdkWebViewFacadeImpl
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.Analytics
import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import app.quabeza.sdk.internal.analytics.AnalyticsName
import app.quabeza.sdk.internal.data.network.QuabezaClientConfigWorker
import app.quabeza.sdk.internal.data.network.QuabezaDataSyncWorker
import app.quabeza.sdk.internal.domain.a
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

@StabilityInferred(parameters = 0)
object CouponsSdkFacade {

    private val preferences by lazy { Deps.e() }

    private val couponsRepo by lazy { Deps.j() }
    private val sdkConfig by lazy { Deps.l() }
    private val webViewFacade: CouponSdkWebViewCallback by lazy { Deps.g.value }

    private val workManager by lazy { Deps.f.value }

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
                val shouldBeKept = couponsRepo.b()
                schedulePeriodicSync(shouldBeKept)
            }
        }
    }

    internal fun onQuabezaEvent(event: QuabezaEvent) {
        if (event == QuabezaEvent.ONBOARDING_FINISHED) {
            // Sync is scheduled before the listener hears the event.
            launchDataSyncJob()
        }
        SLog.a("Sending Quabeza event: $event")
        eventListener?.onQuabezaEvent(event)
    }

    fun addCustomLogger(logger: CustomLogger) {
        SLog.b = logger
    }

    fun setup(config: Config) {
        SLog.a("Setting up Quabeza SDK config")
        sdkConfig.b(config.authToken)
        sdkConfig.c(config.clientId)
        sdkConfig.e(config.language)
        scope.launch {
            sdkConfig.a()
        }
        scheduleClientConfigurationSync()
        launchDataSyncJob()
        // Once this flag is stored as true, setup stops sending the start event.
        if (!Deps.e().getBoolean("sdk_start_sent_key", false)) {
            val startEvent = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Sdk.c)
            startEvent.b = "sdk_start"
            Analytics.a(startEvent, true)
        }
    }

    fun refreshData() {
        schedulePeriodicSync(shouldBeKept = false)
    }

    fun getWebViewOnPageFinishedLoadingCallback(): (webView: WebView, url: String?) -> Unit {
        // The cast runs each time the callback is invoked, not when it is returned, so a different
        // implementation fails then with ClassCastException.
        return { webView, url -> (webViewFacade as CouponSdkWebViewFacadeImpl).a(webView, url) }
    }

    fun onExternalMarketingCampaignKeyReceived(key: String) {
        sdkConfig.a(key)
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
        if ((sdkConfig.c.value as SharedPreferences).getBoolean("onboarding_finished", false)) return false
        val shouldDisableOnboardingSdkWide = sdkConfig.b?.a
        val shouldDisableOnboardingForCampaign = sdkConfig.b?.g
        // Returns true only when sdkConfig.b?.a is non-empty and sdkConfig.b?.g is null or has a
        // set to false; a null sdkConfig.b yields false.
        val shouldDisableOnboarding = shouldDisableOnboardingSdkWide != null && shouldDisableOnboardingSdkWide.isNotEmpty() &&
                (shouldDisableOnboardingForCampaign == null || !shouldDisableOnboardingForCampaign.a)
        return shouldDisableOnboarding
    }

    fun launchSdkOnboardingActivity(activity: Activity, onboardingCustomizationJson: String) {
        // Only this overload forces SYSTEM night mode; the other leaves the stored mode as is.
        sdkConfig.a(NightModeConfiguration.SYSTEM)
        sdkConfig.f(onboardingCustomizationJson)

        // Checked in order: full onboarding, then accessibility onboarding when the service is
        // off, otherwise nothing is launched.
        if (isOnboardingAvailable()) {
            activity.startActivity(Intent(activity, OnboardingActivity::class.java))
        } else if (!isAccessibilityServiceEnabled()) {
            goToToAccessibilityOnboarding(activity)
        } else {
            SLog.a("onboarding already finished. no need to relaunch.")
        }
    }

    fun launchSdkOnboardingActivity(activity: Activity) {
        sdkConfig.f(activity.getString(R.string.default_customization))

        if (isOnboardingAvailable()) {
            activity.startActivity(Intent(activity, OnboardingActivity::class.java))
        } else if (!isAccessibilityServiceEnabled()) {
            goToToAccessibilityOnboarding(activity)
        } else {
            SLog.a("onboarding already finished. no need to relaunch.")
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
        val offerDisplayEvent = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Sdk.c)
        offerDisplayEvent.b = "offer_display"
        offerDisplayEvent.d["context"] = context
        Analytics.a(offerDisplayEvent, true)
    }

    /**
     * Configure test savings.
     */
    fun configureTestSavings() {
        Log.w("Quabeza", "Configuring test savings. Are you sure you want to enable this ?")
        StateMachine.h = true
        couponsRepo.a()
    }

    fun getCampaignId(): String? {
        return sdkConfig.b()
    }

    var countryCodeOverride: String?
        get() = sdkConfig.d()
        set(value) {
            sdkConfig.d(value)
        }

    @StabilityInferred(parameters = 1)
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
            SLog.a("Cannot schedule as workManager is null", null)
            return
        }
        try {
            // Blank auth token or client id means setup has not supplied config yet; scheduling is
            // skipped rather than run without credentials.
            if (sdkConfig.a().isBlank() || sdkConfig.c().isBlank()
            ) {
                SLog.a("Cannot schedule data sync, as sdk isn't fully initialized (missing config auth/clientId)", null)
                return
            }
            // Interval is the configured or 12-hour base plus configured or random 10–49 minute
            // offset, then truncated to whole hours: 12 h + 30 min = 45,000,000 ms, toHours gives
            // 12.
            val workRequest =
                QuabezaDataSyncWorker.a(
                    TimeUnit.MILLISECONDS.toHours(
                        (sdkConfig.b?.b ?: 12.toDuration(DurationUnit.HOURS).inWholeMilliseconds) +
                                (sdkConfig.b?.c ?: Random.nextInt(10, 50).toDuration(DurationUnit.MINUTES).inWholeMilliseconds),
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
            SLog.a("Something went wrong during init", e)
        }
    }

    private fun scheduleClientConfigurationSync() {
        if (workManager == null) {
            SLog.a("Cannot schedule as workManager is null", null)
            return
        }
        try {
            if (sdkConfig.a().isBlank() || sdkConfig.c().isBlank()
            ) {
                SLog.a("Cannot schedule client config sync, as sdk isn't fully initialized (missing config auth/clientId)", null)
                return
            }

            // KEEP means repeated setup calls do not reset an existing schedule; without a
            // configured value the interval is 30 minutes.
            workManager?.enqueueUniquePeriodicWork(
                "client-config-sync-worker",
                ExistingPeriodicWorkPolicy.KEEP,
                QuabezaClientConfigWorker.a(sdkConfig.b?.d ?: 30.toDuration(DurationUnit.MINUTES).inWholeMilliseconds),
            )
        } catch (e: Throwable) {
            SLog.a("Something went wrong during client config sync scheduling", e)
        }
    }
}
