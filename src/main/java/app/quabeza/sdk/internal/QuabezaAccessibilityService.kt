package app.quabeza.sdk.internal

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import app.quabeza.sdk.internal.analytics.scheduleHeartbeat
import app.quabeza.sdk.internal.analytics.sendExtensionActivated

/**
 * The SDK's accessibility service. Only a connected accessibility service may add
 * TYPE_ACCESSIBILITY_OVERLAY windows, so while connected it is the context Deps hands to the
 * overlays; as lifecycle and saved-state owner it lets their Compose content run. Connecting
 * records the activation and schedules the daily heartbeat.
 */
internal class QuabezaAccessibilityService : AccessibilityService(), LifecycleOwner, SavedStateRegistryOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry

    override fun onCreate() {
        super.onCreate()
        savedStateController.performRestore(null)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        Deps.initialize(this)
        Deps.scrapingConfiguration.recordActivation()
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        sendExtensionActivated()
        scheduleHeartbeat()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    override fun onDestroy() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        Deps.initialize(applicationContext)
        super.onDestroy()
    }
}
