/*
 * Gives a scope whose coroutines run on the provider's main dispatcher under one SupervisorJob,
 * which this class never cancels.
 */
package com.melvinia.common.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Application-wide scope on the main dispatcher: work started here outlives a screen, and one failed
 * child does not cancel the others.
 */
class AppCoroutineScope(dispatcherProvider: DispatcherProvider) : CoroutineScope {
  override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcherProvider.main
}
