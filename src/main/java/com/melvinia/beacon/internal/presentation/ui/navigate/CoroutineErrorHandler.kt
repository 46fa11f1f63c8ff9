package com.melvinia.beacon.internal.presentation.ui.navigate

import app.viewmodel.ViewState
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

internal class CoroutineErrorHandler(
    private val viewModel: ScreenNavigator
) : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {

    /**
     * Any uncaught coroutine failure is logged, then posted as ViewState.Failure so the screen
     * shows a retryable error.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception, "CoRoutineExceptionHandler Caught $exception")
        viewModel.postState(ViewState.Failure(exception))
    }
}
