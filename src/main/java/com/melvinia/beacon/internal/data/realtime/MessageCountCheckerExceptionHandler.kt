/*
 * Coroutine exception handler for the message count checker that logs each uncaught exception
 * through Timber at error level.
 */
package com.melvinia.beacon.internal.data.realtime

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

internal class MessageCountCheckerExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Only logs the exception and does not rethrow it or restart the coroutine.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception, "MessageCountChecker Coroutine ExceptionHandler Caught $exception")
    }
}
