/*
 * Holds a process-wide Optimizely manager that is built on first use from a context that must be
 * set beforehand.
 */
package app.quabeza.sdk.internal.domain

import android.annotation.SuppressLint
import android.content.Context
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.utils.SLog
import com.optimizely.ab.android.sdk.OptimizelyManager
import java.util.concurrent.TimeUnit

@SuppressLint("StaticFieldLeak")
internal object RemoteFeatureFlagQuery : QuabezaFeatureFlagQuery {
    internal val sdkConfig = lazy { Deps.sdkConfig.value }
    lateinit var context: Context
    /**
     * Built on first read with 60-second event dispatch and 15-minute datafile refresh; any throw,
     * including an unset context, is logged and null is cached for good.
     */
    internal val optimizelyManager = lazy {
        try {
            OptimizelyManager.builder()
                .withEventDispatchInterval(60L, TimeUnit.SECONDS)
                .withDatafileDownloadInterval(15L, TimeUnit.MINUTES)
                .withSDKKey("YOUR_OPTIMIZELY_SDK_KEY")
                .build(context)
        } catch (throwable: Throwable) {
            SLog.error("Something went wrong while initializing Optimizely", throwable)
            null
        }
    }
}
