package app.quabeza.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import app.quabeza.sdk.internal.utils.SLog

/**
 * Receives discovery requests from other apps using the SDK and responds with
 * information about this app's SDK installation.
 *
 * Only responds to packages that declare the SDK's ContentProvider.
 */
class SdkDiscoveryReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action reaching this receiver is ignored.
        if (intent.action != ACTION_DISCOVER) return

        val callerPackage = intent.getStringExtra(EXTRA_RESPONSE_PACKAGE)
        // A request without a reply package cannot get a targeted response, so it is dropped.
        if (callerPackage == null) {
            SLog.warn("SdkDiscoveryReceiver: No target package specified in discovery request")
            return
        }

        // Callers must declare a provider whose authority ends in ".quabeza", the same suffix
        // this app advertises in its own response.
        if (!hasSdkProvider(context, callerPackage)) {
            SLog.warn("SdkDiscoveryReceiver: Ignoring discovery from package without SDK: $callerPackage")
            return
        }

        // Any failure while reading the configuration or sending is logged, and no response goes
        // out.
        try {
            val config = Deps.scrapingConfiguration
            val activationTime = config.retrieveActivationTimeMs()
            val lastHeartbeat = config.retrieveLastHeartbeatMs()
            SLog.debug("SdkDiscoveryReceiver: Received discovery request from $callerPackage, activationTime=$activationTime")

            // Only respond if accessibility service has been activated
            if (activationTime > 0) {
                val response = Intent(ACTION_DISCOVER_RESPONSE).apply {
                    putExtra(EXTRA_PACKAGE_NAME, context.packageName)
                    putExtra(EXTRA_AUTHORITY, "${context.packageName}.quabeza")
                    putExtra(EXTRA_ACTIVATION_TIME, activationTime)
                    putExtra(EXTRA_LAST_HEARTBEAT, lastHeartbeat)
                    // Restricting the broadcast to the caller's package keeps other apps from
                    // receiving these details.
                    setPackage(callerPackage)
                }

                context.sendBroadcast(response)
                SLog.debug("SdkDiscoveryReceiver: Sent response to $callerPackage")
            } else {
                SLog.debug("SdkDiscoveryReceiver: Not responding - accessibility service not activated yet")
            }
        } catch (e: Exception) {
            SLog.warn("SdkDiscoveryReceiver: Error handling discovery", e)
        }
    }

    /**
     * Checks whether the given package declares the SDK's ContentProvider.
     */
    fun hasSdkProvider(context: Context, packageName: String): Boolean {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_PROVIDERS
            )
            // A package that declares no providers gives a null list and counts as lacking the
            // SDK.
            packageInfo.providers?.any { provider ->
                provider.authority?.endsWith(".quabeza") == true
            } ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            // An uninstalled or invisible package is treated as not having the SDK.
            SLog.warn("SdkDiscoveryReceiver: Package $packageName not found")
            false
        } catch (e: Exception) {
            SLog.warn("SdkDiscoveryReceiver: Error checking SDK presence for $packageName", e)
            false
        }
    }

    companion object {
        /**
         * Requesting and responding copies of this class share these strings, so changing any
         * value breaks discovery between installed apps.
         */
        const val ACTION_DISCOVER = "app.quabeza.sdk.DISCOVER"
        const val ACTION_DISCOVER_RESPONSE = "app.quabeza.sdk.DISCOVER_RESPONSE"

        // Extras in discovery response
        const val EXTRA_PACKAGE_NAME = "package_name"
        const val EXTRA_AUTHORITY = "authority"
        const val EXTRA_ACTIVATION_TIME = "activation_time"
        const val EXTRA_LAST_HEARTBEAT = "last_heartbeat"

        // Extra in discovery request (target package for targeted response)
        const val EXTRA_RESPONSE_PACKAGE = "response_package"
    }
}
