package app.quabeza.sdk.internal.ui

import android.os.Build
import android.view.WindowManager
import java.util.concurrent.ConcurrentHashMap

/**
 * Factory for popup views.
 *
 * @property viewCache Thread-safe map held by the factory
 */
internal class PopupViewFactory() {

    /**
     * Callers must read inset height through this companion helper. It returns 0 whenever the API
     * is too old to report insets.
     */
    companion object {
        /** Height taken from the current window insets; 0 below API 30. */
        internal fun getWindowInsetsHeight(windowManager: WindowManager): Int {
            // currentWindowMetrics exists only from API 30 (R), so older devices never get an
            // inset height.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val metrics = windowManager.currentWindowMetrics
                val insets = metrics.windowInsets
                getInsetsHeight(insets)
            } else {
                0
            }
        }
    }

    @JvmField
    val viewCache = ConcurrentHashMap<Any, Any>()
}
