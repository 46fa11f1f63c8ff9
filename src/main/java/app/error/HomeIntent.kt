/*
 * Lists the home-screen actions: tab changes, paged search, clearing results, loading by
 * signature, message-send results, and opening or closing articles.
 */
package app.error

import app.viewmodel.Action
import com.melvinia.beacon.internal.presentation.ui.home.HomeTab

sealed class HomeIntent : Action {
    data class TabChange(val homeTab: HomeTab) : HomeIntent()
    data class DoSearch(
        val query: String,
        val page: Int
    ) : HomeIntent()
    /**
     * As a `data object`, it has no fields, a readable toString and equality by identity.
     */
    data object ClearSearchResults : HomeIntent()

    data class GetBeacon(
        val signature: String,
        val askTabSelectedOverride: Boolean
    ) : HomeIntent()

    data class OpenToSearch(
        val signature: String,
        val searchTerm: String
    ) : HomeIntent()

    data class OnSendMessageResult(
        val signature: String,
        val messageSent: Boolean
    ) : HomeIntent()

    /**
     * Carries an article's id; OpenArticleLink carries a link to resolve.
     */
    data class OpenArticle(
        val articleId: String
    ) : HomeIntent()

    data class OpenArticleLink(
        val url: String
    ) : HomeIntent()

    /**
     * destinationHomeTab is nullable, so closing articles may name no tab to return to.
     */
    data class ArticlesClosed(
        val destinationHomeTab: HomeTab?
    ) : HomeIntent()
}
