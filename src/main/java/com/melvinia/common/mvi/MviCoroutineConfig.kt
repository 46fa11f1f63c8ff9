package com.melvinia.common.mvi

import com.melvinia.common.coroutines.DispatcherProvider
import kotlinx.coroutines.CoroutineScope

/**
 * What every reducer's coroutines need: the dispatchers, the scope they run in and the handler of
 * their failures.
 */
class MviCoroutineConfig(
  val dispatcherProvider: DispatcherProvider,
  val coroutineScope: CoroutineScope,
  val errorHandler: MviCoroutineExceptionHandler
)
