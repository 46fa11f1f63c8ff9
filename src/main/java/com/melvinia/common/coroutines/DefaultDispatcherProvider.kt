/*
 * Backs DispatcherProvider with the Android main thread and the shared IO pool of
 * kotlinx.coroutines.
 */
package com.melvinia.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DefaultDispatcherProvider : DispatcherProvider {
  override val main: CoroutineDispatcher = Dispatchers.Main
  override val io: CoroutineDispatcher = Dispatchers.IO
}
