package app.quabeza.sdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.WorkManager
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.data.network.CsdkApiStrategy
import app.quabeza.sdk.internal.data.network.PostConfigWork
import app.quabeza.sdk.internal.domain.CouponsRepo
import app.quabeza.sdk.internal.domain.ProductsService
import app.quabeza.sdk.internal.domain.RemoteFeatureFlagQuery
import app.quabeza.sdk.internal.ui.onboarding.OnboardingDecorator
import app.quabeza.sdk.internal.utils.SLog
import io.kamel.core.config.KamelConfig
import io.kamel.core.config.takeFrom
import io.kamel.image.config.Default
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One process-wide holder with a Context; initialize must run before any lazy here calls
 * getContext, or the lateinit read throws.
 */
@SuppressLint("StaticFieldLeak")
internal object Deps {
    private lateinit var _context: Context

    private val sdkPreferences by lazy {
        getContext().getSharedPreferences("sl_prefs", Context.MODE_PRIVATE)
    }
    internal val sdkConfig by lazy {
        SdkConfig(getContext())
    }
    fun getSdkPreferences(): SharedPreferences = sdkPreferences
    val repo by lazy {
        CouponsRepo(
            getContext(),
            sdkConfig,
            api,
            getSdkPreferences(),
        )
    }
    val api: CsdkApi by lazy { CsdkApiStrategy() }
    /**
     * Null when WorkManager cannot be obtained; callers must handle null. The lazy caches the
     * result, so a failure is not retried.
     */
    val workManager by lazy {
        try {
            WorkManager.getInstance(getContext())
        } catch (e: Exception) {
            val msg = "WorkManager not available"
            Log.e("[quabeza]", msg, e)
            SLog.customLogger?.e(msg, e)
            null
        }
    }
    /**
     * A single shared instance, so every WebView reports through the same observer and deferred.
     */
    val couponSdkWebViewCallback by lazy<CouponSdkWebViewCallback> {
        CouponSdkWebViewFacadeImpl()
    }
    val remoteFlag by lazy {
        RemoteFeatureFlagQuery
    }
    val postConfigWork by lazy { PostConfigWork() }
    val productsService by lazy { ProductsService(api) }
    fun getContext(): Context = _context
    val customizationDto by lazy {
        OnboardingDecorator(
            context = getContext()
        )
    }
    /**
     * Stays null until the background setup below finishes, so readers must handle null.
     */
    var kamelConfig: KamelConfig? = null

    internal fun initialize(context: Context) {
        // Set on the caller's thread before the background launch, so the lazies can use the
        // context at once.
        _context = context

        // Feature flags and the image loader config are set up off the caller's thread
        CoroutineScope(Dispatchers.IO).launch {
            RemoteFeatureFlagQuery.initialize(context)
            kamelConfig = KamelConfig {
                takeFrom(KamelConfig.Default)
            }
        }
    }
}
