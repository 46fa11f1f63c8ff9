package app.error

import app.viewmodel.Action
import com.melvinia.beacon.internal.presentation.ui.article.b_2

/**
 * Parameterless actions are data objects: one instance each, with a readable toString.
 */
sealed class ArticleAction: Action {
    data object ReloadArticle : ArticleAction()
    data class OpenArticle(val articleId: String): ArticleAction()
    data class OpenArticleLink(val url: String, val linkedArticleUrls: Map<String, String>): ArticleAction()
    data object CloseArticle : ArticleAction()
    /**
     * Ratings carry the whole article rather than its id.
     */
    data class SendPositiveRating(val article: b_2) : ArticleAction()
    data class SendNegativeRating(val article: b_2) : ArticleAction()
    data object RatingEscalationSearch : ArticleAction()
    data object RatingEscalationTalk : ArticleAction()
}
