/*
 * Runs one page of an article search and converts the response into a SearchState. On the first
 * page it also records a search event and separates empty results from initial ones, while later
 * pages yield More with the paging flag.
 */
package app.article

import app.repository.BeaconRepository
import app.timeline.TimelineCache
import app.ui.SearchState
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.Page
import com.melvinia.beacon.internal.domain.model.TimelineEvent

internal class ArticleSearcher(
    private val repository: BeaconRepository,
    private val tracker: TimelineCache
) {

    suspend fun searchArticles(query: String, page: Int = Page.FIRST): SearchState {
        // The search event is recorded only for the first page, so loading further pages of the
        // same query adds no extra events.
        if (page.isFirstPage()) {
            tracker.add(TimelineEvent.Search(query = query))
        }

        val response = repository.searchArticlesPage(query, page)
        return when {
            // An empty later page is not Empty, and it falls through to More with an empty list.
            page.isFirstPage() && response.items.isEmpty() -> SearchState.Empty
            page.isFirstPage() -> SearchState.Initial(items = response.items.toUiArticles(), hasMore = response.paging.hasMore)
            else -> SearchState.More(items = response.items.toUiArticles(), hasMore = response.paging.hasMore)
        }
    }

    private fun List<ArticleApi.ArticleDocPreview>.toUiArticles() = map {
        ArticleUI.fromArticleSearch(it)
    }

    private fun Int.isFirstPage() = this == Page.FIRST
}
