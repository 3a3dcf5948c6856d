/*
 * Coroutine exception handler that logs failures raised while evaluating JavaScript.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.utils.SLog

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class EvaluateJsExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Only logs through SLog and does not rethrow, so the failing coroutine's error stops here.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        SLog.error("[aa] something went wrong while evaluating JS", exception)
    }
}
