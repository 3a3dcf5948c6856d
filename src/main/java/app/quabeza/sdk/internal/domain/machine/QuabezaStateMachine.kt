/*
 * The calls the WebView side makes on a machine: pass each URL with its WebView and load signal,
 * activate, stop, reset, check running and set inventory values.
 */
package app.quabeza.sdk.internal.domain.machine

import android.webkit.WebView
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import kotlinx.coroutines.Deferred

internal abstract class QuabezaStateMachine {

  abstract fun updateUrl(url: String, webView: WebView, urlLoadFinished: Deferred<Any?>)

  abstract fun stop()

  abstract fun activateMachine()

  abstract fun reset()

  abstract fun isRunning(): Boolean

  abstract fun setInventoryValue(type: TreeInventoryType, any: Any?)
}
