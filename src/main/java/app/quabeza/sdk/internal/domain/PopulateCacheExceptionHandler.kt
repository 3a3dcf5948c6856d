/*
 * Logs uncaught coroutine exceptions as errors from populating coupons; the caller supplies the
 * key, and a context finds the handler only under CoroutineExceptionHandler.Key.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.utils.SLog

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class PopulateCacheExceptionHandler(key: CoroutineExceptionHandler.Key) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        SLog.error("Something went wrong while populating coupons repo", exception)
    }
}
