/*
 * Base for the steps of a node graph. Each subclass implements execute, and nextNode and
 * fallbackNode return a new TerminalNode unless a subclass overrides them to chain steps. Nodes
 * read shared values through machine and report outcomes through transitionHandler. Both start
 * null and are used here only through safe calls, so on an unassigned node that work is skipped.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.util.Log
import app.quabeza.sdk.internal.domain.machine.StateMachine
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

internal abstract class TreeNode {

    /**
     * Only failures in coroutines launched with this context reach here; withContext rethrows to
     * its caller instead.
     */
    private val handler = CoroutineExceptionHandler { _, e ->
        val msg = "[aa] something went wrong while auto-apply graph was executed"
        Log.e("[quabeza]", msg, e)
        SLog.customLogger?.e(msg, e)
    }

    /**
     * SupervisorJob stops one failed child from cancelling the others.
     */
    val scope = Dispatchers.Main + SupervisorJob() + handler

    init {
        CoroutineScope(scope)
    }

    var machine: StateMachine? = null
    var transitionHandler: StateMachine? = null

    abstract suspend fun execute()
    open fun nextNode(): TreeNode {
        return TerminalNode()
    }

    open fun fallbackNode(): TreeNode {
        return TerminalNode()
    }



    /**
     * Dismisses the stored popup on the main thread, or does nothing if there is no machine or no
     * popup.
     */
    open suspend fun pause() {
        executeInMainScope {
            machine?.getStateValue<PopupDisplay>(TreeInventoryType.POPUP_DISPLAY)?.dismiss()
        }
    }

    suspend fun executeInMainScope(block: suspend () -> Unit) {
        withContext(scope) {
            block()
        }
    }

    internal sealed class JsResult<out T> {
        /**
         * Error is JsResult<Nothing>, so out variance lets it stand in for any JsResult<T>.
         */
        data class Success<T>(val value: T) : JsResult<T>()
        data class Error(val error: String) : JsResult<Nothing>()
    }
}
