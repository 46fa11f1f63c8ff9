/*
 * Article-screen actions form a closed sealed hierarchy, so a `when` over them can be exhaustive;
 * each payload carries what its action needs.
 */
package app.error

import app.viewmodel.Action
import com.melvinia.beacon.internal.presentation.ui.article.ArticleDetailState

internal sealed class ArticleAction: Action {
    data object ReloadArticle : ArticleAction()
    data class OpenArticle(val articleId: String): ArticleAction()
    data class OpenArticleLink(val url: String, val linkedArticleUrls: Map<String, String>): ArticleAction()
    data object CloseArticle : ArticleAction()
    /**
     * Positive and negative ratings each carry the whole article state, not just an id.
     */
    data class SendPositiveRating(val article: ArticleDetailState) : ArticleAction()
    data class SendNegativeRating(val article: ArticleDetailState) : ArticleAction()
    data object RatingEscalationSearch : ArticleAction()
    data object RatingEscalationTalk : ArticleAction()
}
