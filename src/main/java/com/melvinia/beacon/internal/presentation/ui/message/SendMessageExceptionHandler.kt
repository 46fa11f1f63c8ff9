/*
 * Logs exceptions that reach the send-message coroutine context through Timber. It then posts a
 * failure state to the presenter, so the error reaches the view's state.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import app.viewmodel.ViewState
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

internal class SendMessageExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: MessagePresenter
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception, "BeaconSendMessageReducer CoroutineExceptionHandler Caught $exception")
        // Posts a plain ViewState.Failure rather than FormSubmitError, so observers that match
        // that subtype will not see it.
        this.viewModel.postState(ViewState.Failure(exception))
    }
}
