package com.melvinia.beacon.internal.presentation.ui.home

import event.ViewEvent
import search.ITrackingSearchableVm
import app.ui.HomeState
import ui.SearchState
import app.viewmodel.BaseViewModel
import app.viewmodel.ViewState
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class HomePresenter(
    private val articleSearcher: ITrackingSearchableVm
) : BaseViewModel() {
    override val handler: CoroutineExceptionHandler = LoggingExceptionHandler(
        this
    )
    
    fun getState(): HomeState {
        // An action state is a one-off event rather than screen state, so callers get a fresh
        // HomeState instead.
        return if (isActionState(stateLiveData.value)) {
            HomeState()
        } else {
            // Null or any non-HomeState value also falls back to a default HomeState.
            stateLiveData.value as? HomeState ?: HomeState()
        }
    }
    
    fun dispatchMessage(state: SearchState) {
        launch {
            setState(state)
        }
    }
    
    fun invokeCallback(callback: (HomeState) -> Unit) {
        // The state is read before launching, so the callback sees the state at call time, not at
        // whatever value it holds when the coroutine runs.
        val state = getState()
        launch {
            callback.invoke(state)
        }
    }
    
    fun showTab(
        signature: String,
        showLoading: Boolean,
        homeTab: HomeTab,
        askTabSelectedOverride: Boolean
    ) {
        launch {
            if (showLoading) {
                // Loading is posted before the background work starts.
                postState(
                    ViewState.LoadingEvent
                )
            }
            withContext(backgroundContext) {
                val loaded = loadTab(
                    signature,
                    homeTab,
                    askTabSelectedOverride
                )
                if (loaded) {
                    // The search is closed only when loadTab reports success, and setState runs on
                    // mainContext.
                    withContext(mainContext) {
                        setState(SearchState.Closed)
                    }
                }
            }
        }
    }
    
    fun searchArticles(searchTerm: String) {
        launch {
            articleSearcher.searchArticles(searchTerm)
        }
    }
    
    private fun loadSearchPage(query: String, page: Int) {
        launch {
            articleSearcher.searchArticles(query, page)
        }
    }
    
    fun runSearch(searchTerm: String) {
        launch {
            // A new search always starts from page 1.
            loadSearchPage(
                searchTerm,
                1
            )
        }
    }
    
    private fun emitAction(state: ViewEvent) {
        launch {
            postState(state)
        }
    }
    
    private class LoggingExceptionHandler(private val presenter: HomePresenter) : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ), CoroutineExceptionHandler {
        /**
         * Failures are logged and also posted as ArticleErrorAction.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(
                exception,
                "CoroutineExceptionHandler caught: $exception"
            )
            presenter.postState(
                ViewState.ArticleErrorAction(
                    exception
                )
            )
        }
    }
}
