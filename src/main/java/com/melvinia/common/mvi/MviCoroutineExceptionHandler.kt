/*
 * Lets many reducers share one failure sink that can tell them apart by name.
 */
package com.melvinia.common.mvi

import kotlin.coroutines.CoroutineContext

/**
 * Receives what a reducer's coroutines throw, with the name of that reducer.
 */
interface MviCoroutineExceptionHandler {
  fun handleException(reducer: String, coroutineContext: CoroutineContext, exception: Throwable)
}
