package com.melvinia.beacon.internal.presentation.ui.conversation

import app.viewmodel.ViewState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import timber.log.Timber

internal class CoroutineErrorHandler constructor(
  private val viewModel: ConversationPresenter,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
  /**
   * Logs the exception and then posts it as ViewState.Failure, so coroutine failures reach the
   * screen.
   */
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    Timber.e(exception, "CoroutineExceptionHandler Caught $exception")
    viewModel.postState(ViewState.Failure(exception))
  }
}
