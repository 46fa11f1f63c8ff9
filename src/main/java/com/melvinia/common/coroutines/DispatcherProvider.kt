/*
 * Names the two dispatchers the code picks from: main for UI work, io for blocking calls.
 */
package com.melvinia.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers the SDK's coroutines run on, injected so that tests can swap them.
 */
interface DispatcherProvider {
  val main: CoroutineDispatcher
  val io: CoroutineDispatcher
}
