package com.melvinia.beacon.internal.presentation.ui.reply

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber
import app.viewmodel.ViewState

/**
 * Custom [CoroutineExceptionHandler] for [ReplyPresenter] that logs an exception thrown
 * while replying and posts an error state to the view.
 */
internal class ReplyExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val reducer: ReplyPresenter
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Any uncaught throwable from the reply coroutine is logged. It is then turned into an
     * ViewState.Failure state rather than propagating further.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(
            exception,
            "BeaconReplyPresenter CoroutineExceptionHandler Caught $exception"
        )
        reducer.postState(ViewState.Failure(exception))
    }
}
