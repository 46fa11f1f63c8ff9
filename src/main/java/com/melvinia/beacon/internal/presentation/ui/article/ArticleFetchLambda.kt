/*
 * Loads one article's details through the presenter's fetcher, turns the fetch outcome into a
 * detail state, and merges that state into the presenter's current article states.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import app.article.ArticleDetailsFetcher
import kotlinx.coroutines.CoroutineScope

internal class ArticleFetchLambda(val presenter: ArticlePresenter, val articleToLoad: String) {

    suspend fun runInScope(scope: CoroutineScope): List<ArticleDetailState> {
        val result = presenter.articleDetailsFetcher.getArticleDetails(articleToLoad)
        // Each fetcher outcome maps to one state tagged with the requested article id, so a
        // not-found or error result still produces a state.
        val state = when (result) {
            is ArticleDetailsFetcher.DetailsResult.DetailsSuccess -> {
                ArticleDetailState.SuccessState(
                    articleToLoad,
                    result.articleDetailsApi
                )
            }
            is ArticleDetailsFetcher.DetailsResult.DetailsNotFound -> {
                ArticleDetailState.NotFoundState(articleToLoad)
            }
            is ArticleDetailsFetcher.DetailsResult.DetailsError -> {
                ArticleDetailState.LoadingErrorState(articleToLoad)
            }
        }
        // Returns the merged list rather than the single new state.
        return presenter.mergeState(presenter.articleStates, state)
    }
}
