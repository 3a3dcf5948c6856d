/*
 * Logs an info message once the Optimizely Android client reports it has started, and does nothing
 * else with the client.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.utils.SLog
import com.optimizely.ab.android.sdk.OptimizelyClient
import com.optimizely.ab.android.sdk.OptimizelyStartListener

internal class OptimizelyInitListener: OptimizelyStartListener {
    /**
     * Called when Optimizely becomes ready.
     */
    override fun onStart(optimizely: OptimizelyClient) {
        SLog.info("[optimizely] initialized")
    }
}
