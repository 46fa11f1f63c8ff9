/*
 * Coroutine exception handler that only logs the exceptions it receives with Timber and rethrows
 * nothing. The caller passes in its context key.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

class PusherServiceCoroutineExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception, "PusherService CoroutineExceptionHandler Caught $exception")
    }
}
