/*
 * Holds one stored Context and builds shared SDK services from it on first use. Members declared
 * with "= lazy" are Lazy objects that callers read through value, while "by lazy" members read
 * directly. Reading repo first builds sdkConfig, api and sdkPreferences in turn. Each built value
 * is kept for the life of the process.
 */
package app.quabeza.sdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.WorkManager
import app.quabeza.sdk.internal.data.ScrapingConfiguration
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.data.network.CsdkApiStrategy
import app.quabeza.sdk.internal.data.network.PostConfigWork
import app.quabeza.sdk.internal.domain.CouponsRepo
import app.quabeza.sdk.internal.domain.ProductsService
import app.quabeza.sdk.internal.domain.RemoteFeatureFlagQuery
import app.quabeza.sdk.internal.ui.onboarding.OnboardingDecorator
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One process-wide holder with a Context; initialize must run before any lazy here reads
 * context, or the lateinit read throws.
 */
@SuppressLint("StaticFieldLeak")
internal object Deps {
    private lateinit var _context: Context

    val sdkPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("sl_prefs", Context.MODE_PRIVATE)
    }
    internal val sdkConfig = lazy {
        SdkConfig(context)
    }
    /**
     * Takes sdkConfig.value, so the first repo read also builds the config if it has not been
     * built yet.
     */
    val repo = lazy {
        CouponsRepo(
            context,
            sdkConfig.value,
            api,
            sdkPreferences,
        )
    }
    val api: CsdkApi by lazy { CsdkApiStrategy() }
    /**
     * Yields null when getInstance throws, after logging to Logcat and to the custom logger if one
     * is set; that null is cached and never retried.
     */
    val workManager = lazy {
        try {
            WorkManager.getInstance(context)
        } catch (e: Exception) {
            val msg = "WorkManager not available"
            Log.e("[quabeza]", msg, e)
            SLog.customLogger?.e(msg, e)
            null
        }
    }
    val couponSdkWebViewCallback = lazy<CouponSdkWebViewCallback> {
        CouponSdkWebViewFacadeImpl()
    }
    /**
     * Wraps an object declaration, so value is always that same singleton.
     */
    val remoteFlag = lazy {
        RemoteFeatureFlagQuery
    }
    val postConfigWork = lazy { PostConfigWork() }
    val productsService by lazy { ProductsService(api) }
    val scrapingConfiguration by lazy { ScrapingConfiguration(sdkPreferences) }
    val context: Context get() = _context
    val onboardingDecorator = lazy {
        OnboardingDecorator(
            context = context
        )
    }

    /**
     * A later call replaces the context only for lazies not yet built; those already built keep
     * the earlier one.
     */
    internal fun initialize(context: Context) {
        _context = context

        // Feature flags are set up off the caller's thread
        CoroutineScope(Dispatchers.IO).launch {
            // Assigned on another thread, so a read of the flag query's context right after
            // initialize may not see it yet.
            RemoteFeatureFlagQuery.context = context
        }
    }
}
