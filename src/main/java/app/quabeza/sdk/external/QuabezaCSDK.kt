/*
 * Serves as the host app's entry point into the SDK. Initialization stores credentials and
 * language in the shared SdkConfig, refreshes remote data and fetches config, then enqueues two
 * unique periodic WorkManager jobs and records an SDK start. The onboarding entry points run an
 * ordered chain of checks (credentials, accessibility service, config, completion, remote
 * disabling) and then either start OnboardingActivity or show an alert. Dependencies resolve
 * lazily from Deps.instance, and appContext must be set through the context-taking initialize
 * before any accessibility check or sync scheduling reads it. Internal events pass through
 * onQuabezaEvent to the single registered listener.
 */
package app.quabeza.sdk.external

import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.QuabezaAccessibilityService
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.PermissionState
import app.quabeza.sdk.internal.analytics.trackOfferDisplayed
import app.quabeza.sdk.internal.analytics.trackSdkStart
import app.quabeza.sdk.internal.crashreporter.NonFatalError
import app.quabeza.sdk.internal.crashreporter.NonFatalHandler
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.QuabezaClientConfigWorker
import app.quabeza.sdk.internal.data.network.QuabezaDataSyncWorker
import app.quabeza.sdk.internal.domain.QuabezaRepo
import app.quabeza.sdk.internal.domain.populateCache
import app.quabeza.sdk.internal.ui.onboarding.OnboardingActivity
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

@Suppress("unused")
object QuabezaCSDK {

    /**
     * Each dependency is resolved from Deps.instance on first read, so Deps.instance.init must
     * already have run, which only the context-taking initialize does here.
     */
    private val preferences: SharedPreferences by lazy { Deps.instance.preferences }
    internal val sdkConfig: SdkConfig by lazy { Deps.instance.sdkConfig }
    internal val quabezaRepo: QuabezaRepo by lazy { Deps.instance.quabezaRepo }
    internal val workManager: WorkManager? by lazy { Deps.instance.workManager }
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope or its sibling jobs.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Read by isAccessibilityServiceEnabled and launchDataSyncJob; being lateinit, any read before
     * initialize(context) throws UninitializedPropertyAccessException.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var appContext: Context

    /**
     * Holds a single listener; a later registration replaces the earlier one.
     */
    private var eventListener: QuabezaEventListener? = null

    fun addCustomLogger(logger: CustomLogger) {
        SLog.addCustomLogger(logger)
    }

    fun initialize(clientId: String, authToken: String, options: ConfigurationOptions = ConfigurationOptions()) {
        initialize(clientId, authToken, options, null)
    }

    fun initialize(context: Context, clientId: String, authToken: String, options: ConfigurationOptions = ConfigurationOptions()) {
        initialize(clientId, authToken, options, context)
    }

    /**
     * Context setup runs synchronously before the coroutine so the lazy dependencies and
     * appContext are ready. Credentials are written before both scheduling calls because each
     * checks clientId and authToken for blank values and otherwise reports MissingSdkCredentials.
     */
    private fun initialize(clientId: String, authToken: String, options: ConfigurationOptions, context: Context?) {
        SLog.info("Setting up Quabeza SDK config")
        context?.let {
            Deps.instance.init(context)
            QuabezaCSDK.initialize(context)
        }
        scope.launch {
            withContext(Dispatchers.IO) {
                sdkConfig.authToken = authToken
                sdkConfig.clientId = clientId
                sdkConfig.language = options.language
                quabezaRepo.refreshRemote()
            }
            sdkConfig.fetchConfig()

            scheduleClientConfigurationSync()

            launchDataSyncJob()

            withContext(Dispatchers.IO) {
                trackSdkStart()
            }
        }
    }

    /**
     * Unlike initialize, this runs refreshRemote without switching to Dispatchers.IO.
     */
    fun refreshData() {
        scope.launch {
            quabezaRepo.refreshRemote()
        }
    }

    fun onExternalMarketingCampaignKeyReceived(key: String) {
        sdkConfig.externalMarketingCampaignKey = key
    }

    /**
     * An empty list means every checked requirement is met; only the accessibility service is
     * checked.
     */
    fun unmetRequirements(): List<SdkRequirement> = buildList {
        if (!isAccessibilityServiceEnabled()) {
            add(SdkRequirement.ACCESSIBILITY)
        }
    }

    /**
     * Both package and class name must match, so the same service class enabled under another app
     * does not count; FEEDBACK_ALL_MASK asks for services of every feedback type.
     */
    fun isAccessibilityServiceEnabled(): Boolean {
        val accessibilityManager = appContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        val enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
        val enabledServicesList = enabledServices.map { it.resolveInfo.serviceInfo }
        return enabledServicesList.any {
            it.packageName == appContext.packageName && it.name == QuabezaAccessibilityService::class.java.name
        }
    }

    fun isOnboardingAvailable() = isOnboardingAvailable(false)

    /**
     * Cases are tried in order and the first match decides. For example, with credentials and
     * config present but onboarding completed, the public check returns false while an explicit
     * launch returns true and reports a non-fatal error.
     */
    private fun isOnboardingAvailable(fromLaunchOnboarding: Boolean): Boolean {
        return when {
            // This case needs both missing credentials and an unconfigured SDK; either one alone
            // lets the check continue.
            !sdkConfig.hasCredentials() && !sdkConfig.isConfigured() -> {
                if (fromLaunchOnboarding) {
                    SLog.error("Onboarding failed to open: missing clientId/authToken (C201)")
                    NonFatalHandler.report(NonFatalError.Onboarding.SdkNotConfigured)
                } else {
                    SLog.error("SDK init failed: missing clientId or authToken (C101)")
                }
                false
            }

            // Logged as an error on both paths, but reported as non-fatal only on an explicit
            // launch.
            isAccessibilityServiceEnabled() -> {
                SLog.error("Onboarding failed to open: already enabled (C202)")
                if (fromLaunchOnboarding) {
                    NonFatalHandler.report(NonFatalError.Onboarding.AccessibilityPermissionAlreadyGranted)
                }
                false
            }

            !sdkConfig.hasConfig() && !sdkConfig.isConfigured() -> {
                SLog.error("Onboarding failed to open: SDK config not received (C204)")
                if (fromLaunchOnboarding) {
                    NonFatalHandler.report(NonFatalError.Onboarding.SdkConfigNotAvailable)
                }
                false
            }

            // Only an explicit launch may open the onboarding in these cases
            sdkConfig.isOnboardingCompleted() -> {
                SLog.info("Onboarding opened again: already completed (C203)")
                if (fromLaunchOnboarding) {
                    NonFatalHandler.report(NonFatalError.Onboarding.OnboardingAlreadyCompleted)
                }
                fromLaunchOnboarding
            }

            // Reached only when no earlier case matched; an explicit launch still opens onboarding
            // here.
            sdkConfig.isRemotelyDisabled() -> {
                if (fromLaunchOnboarding) {
                    SLog.info("Onboarding failed to open: SDK API disabled remotely (C205)")
                    NonFatalHandler.report(NonFatalError.Onboarding.SdkDisabled)
                } else {
                    SLog.info("Config received but API usage is blocked remotely (C103)")
                }
                fromLaunchOnboarding
            }

            else -> true
        }
    }

    /**
     * Forces SYSTEM night mode; the other overload leaves the stored nightMode unchanged.
     */
    fun showOnboarding(activity: Activity, onboardingCustomizationJson: String) {
        sdkConfig.nightMode = NightModeConfiguration.SYSTEM
        launchOnboarding(onboardingCustomizationJson, activity)
    }

    fun showOnboarding(activity: Activity) {
        val customizationJson = activity.getString(R.string.quabeza_default_customization)
        launchOnboarding(customizationJson, activity)
    }

    /**
     * The customization is stored in sdkConfig even when onboarding does not open.
     */
    private fun launchOnboarding(onboardingCustomizationJson: String, activity: Activity) {
        sdkConfig.onboardingCustomization = onboardingCustomizationJson
        if (isOnboardingAvailable(true)) {
            activity.startActivity(Intent(activity, OnboardingActivity::class.java))
        } else {
            // The first three branches correspond to the first three availability checks, using
            // hasCredentials and hasConfig alone; X001 covers any other false result.
            val message = when {
                !sdkConfig.hasCredentials() -> "Deals are not available at the moment (C201)"
                isAccessibilityServiceEnabled() -> "You've already enabled the extension (C202)"
                !sdkConfig.hasConfig() -> "Deals are not available at the moment (C204)"
                else -> "Deals are not available (X001)"
            }
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
            SLog.info("onboarding already finished. no need to relaunch.")
        }
    }

    /**
     * Reads and writes go straight through to sdkConfig, with no copy held here.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var countryCodeOverride: String?
        get() = sdkConfig.countryCodeOverride
        set(value) {
            sdkConfig.countryCodeOverride = value
        }

    /**
     * Starts onboarding without any availability check.
     */
    fun goToToAccessibilityOnboarding(activity: Activity) {
        activity.startActivity(Intent(activity, OnboardingActivity::class.java))
    }

    /**
     * Records the REQUESTED state under "permission_state" before leaving for system settings;
     * apply writes asynchronously.
     */
    fun goToToAccessibilitySettings(activity: Activity) {
        preferences.edit()
            .putInt("permission_state", PermissionState.REQUESTED.value)
            .apply()
        activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    fun registerEventListener(listener: QuabezaEventListener) {
        eventListener = listener
    }

    fun trackOfferDisplay(context: String) {
        trackOfferDisplayed(context)
    }

    /**
     * ONBOARDING_FINISHED also triggers data sync scheduling; the listener is notified for every
     * event either way.
     */
    internal fun onQuabezaEvent(event: QuabezaEvent) {
        SLog.info("Sending Quabeza event: $event")
        if (event == QuabezaEvent.ONBOARDING_FINISHED) {
            scope.launch {
                launchDataSyncJob()
            }
        }
        eventListener?.onQuabezaEvent(event)
    }

    data class ConfigurationOptions(val language: String? = null)

    enum class NightModeConfiguration {
        SYSTEM, LIGHT, DARK
    }

    internal fun initialize(context: Context) {
        QuabezaCSDK.appContext = context
    }

    /**
     * Scheduling happens only for one specific host package or when the service is enabled. If
     * hasSyncChanged returns true, keepExisting is false and REPLACE applies the new interval;
     * otherwise KEEP leaves the queued job alone.
     */
    internal suspend fun launchDataSyncJob() {
        // This host app syncs even without the accessibility service
        if (appContext.packageName == "com.saversleague.coupons" || isAccessibilityServiceEnabled()) {
            val hasScheduleChanged = quabezaRepo.hasSyncChanged()
            schedulePeriodicSync(!hasScheduleChanged)
        }
    }

    /**
     * A missing WorkManager is reported and scheduling stops. Any Throwable is caught and logged,
     * so a failure does not propagate into the calling coroutine.
     */
    internal suspend fun schedulePeriodicSync(keepExisting: Boolean) {
        withContext(Dispatchers.IO) {
            val currentWorkManager = workManager
            if (currentWorkManager == null) {
                SLog.error("Cannot schedule as workManager is null")
                NonFatalHandler.report(NonFatalError.SdkInit.CannotScheduleAsyncJobs)
                return@withContext
            }
            try {
                if (sdkConfig.clientId.isNotBlank() && sdkConfig.authToken.isNotBlank()) {
                    // The interval is converted to whole hours, with truncation: 23 h plus 30 min
                    // of delay (84,600,000 ms) gives 23.
                    val request = QuabezaDataSyncWorker.buildRequest(
                        TimeUnit.MILLISECONDS.toHours(sdkConfig.syncIntervalMillis + sdkConfig.syncDelayMillis)
                    )
                    currentWorkManager.enqueueUniquePeriodicWork(
                        "data-sync-worker",
                        if (keepExisting) ExistingPeriodicWorkPolicy.KEEP else ExistingPeriodicWorkPolicy.REPLACE,
                        request
                    )
                } else {
                    SLog.error("Cannot schedule data sync, as sdk isn't fully initialized (missing config auth/clientId)")
                    NonFatalHandler.report(NonFatalError.SdkInit.MissingSdkCredentials)
                }
            } catch (ex: Throwable) {
                SLog.error("Something went wrong during init", ex)
            }
        }
    }

    /**
     * KEEP is always used, so a changed clientConfigSyncInterval does not replace a job that is
     * already enqueued under this name.
     */
    internal suspend fun scheduleClientConfigurationSync() {
        withContext(Dispatchers.IO) {
            val currentWorkManager = workManager
            if (currentWorkManager == null) {
                SLog.error("Cannot schedule as workManager is null")
                NonFatalHandler.report(NonFatalError.SdkInit.CannotScheduleAsyncJobs)
                return@withContext
            }
            try {
                if (sdkConfig.clientId.isNotBlank() && sdkConfig.authToken.isNotBlank()) {
                    val request = QuabezaClientConfigWorker.buildRequest(sdkConfig.clientConfigSyncInterval)
                    currentWorkManager.enqueueUniquePeriodicWork(
                        "client-config-sync-worker",
                        ExistingPeriodicWorkPolicy.KEEP,
                        request
                    )
                } else {
                    NonFatalHandler.report(NonFatalError.SdkInit.MissingSdkCredentials)
                    SLog.error("Cannot schedule client config sync, as sdk isn't fully initialized (missing config auth/clientId)")
                }
            } catch (ex: Throwable) {
                SLog.error("Something went wrong during client config sync scheduling", ex)
            }
        }
    }

    /**
     * Logs a warning, then fills the repository cache through populateCache.
     */
    fun configureTestSavings() {
        Log.w("Quabeza", "Configuring test savings. Are you sure you want to enable this ?")
        populateCache(quabezaRepo)
    }

    /**
     * Read-through to sdkConfig; null when no campaign id is stored there.
     */
    val campaignId: String?
        get() = sdkConfig.campaignId
}
