/*
 * Loads one article into ArticlePresenter's card stack, taking it from the presenter's cache when
 * allowed, or else showing a loading card and fetching it. It reads and writes presenter state
 * only through articleCache, mergeState and publishStates, so the card stack changes in the
 * caller's context.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class LoadArticleLambda(
    val forceUpdate: Boolean,
    val presenter: ArticlePresenter,
    val articleToLoad: String,
    val showLoading: Boolean
) {
    suspend fun runInScope(scope: CoroutineScope) {
        // forceUpdate bypasses the cache, so a cached state cannot stop a refetch.
        if (!forceUpdate) {
            val articleFromCache = presenter.articleCache.getSuccessState(articleToLoad)
            if (articleFromCache != null) {
                // A copy of the cached entry is merged, and the return skips both the loading
                // state and the fetch.
                presenter.publishStates(presenter.mergeState(presenter.articleStates, articleFromCache.copy(), true))
                return
            }
        }

        // The loading card replaces a top card of the same request, as on a reload, and is pushed
        // otherwise.
        if (showLoading) {
            presenter.publishStates(presenter.mergeState(presenter.articleStates, ArticleDetailState.LoadingState(articleToLoad)))
        }

        // Only the fetch runs on backgroundContext; publishStates runs after withContext returns,
        // in the caller's context.
        val result = withContext(presenter.backgroundContext) {
            ArticleFetchLambda(presenter, articleToLoad).runInScope(this)
        }
        // The fetch returns the whole new card list, which replaces the stack.
        presenter.publishStates(result)
    }
}
