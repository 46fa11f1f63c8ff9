/*
 * A coroutine exception handler for ArticlePresenter that logs an uncaught failure through Timber
 * and turns it into the screen's failure state.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import app.viewmodel.ViewState
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * Registered under the CoroutineExceptionHandler key, so a coroutine context holding this element
 * routes uncaught exceptions here.
 */
internal class ArticleCoroutineErrorHandler(private val presenter: ArticlePresenter) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * ArticlePresenter's scope uses a SupervisorJob, so a failing coroutine reaches this handler
     * without cancelling the others in that scope.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception, "CoRoutineExceptionHandler Caught $exception")
        // The failure is logged and also posted as ViewState.Failure carrying the exception.
        presenter.postState(ViewState.Failure(exception))
    }
}
