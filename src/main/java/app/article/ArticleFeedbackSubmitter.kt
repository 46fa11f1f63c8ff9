/*
 * Submits a positive or negative rating for an article and reports the outcome as a sealed result.
 * The feedback subtype picks the rating sent, and any Exception from the repository call is mapped
 * to conflict or a generic error instead of escaping.
 */
package app.article

import app.repository.BeaconRepository
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi.ArticleFeedbackRatingApi
import com.melvinia.beacon.internal.presentation.extensions.is409
import retrofit2.HttpException

/**
 * This class is responsible for taking care of the article feedback
 */
internal class ArticleFeedbackSubmitter(private val repository: BeaconRepository) {

    sealed class FeedbackResult {
        object FeedbackSuccess : FeedbackResult()
        object FeedbackConflict : FeedbackResult()
        object FeedbackError : FeedbackResult()
    }

    /**
     * Only articleId and the rating reach the repository, and requestedArticleId is not part of
     * the request body.
     */
    suspend fun submitFeedback(articleFeedback: ArticleFeedback): FeedbackResult {
        return try {
            repository.submitArticleFeedback(
                articleId = articleFeedback.articleId,
                body = ArticleFeedbackBodyApi(
                    rating = when (articleFeedback) {
                        is ArticleFeedback.Positive -> ArticleFeedbackRatingApi.POSITIVE
                        is ArticleFeedback.Negative -> ArticleFeedbackRatingApi.NEGATIVE
                    }
                )
            )

            FeedbackResult.FeedbackSuccess
        } catch (e: Exception) {
            e.toFeedbackResult()
        }
    }

    private fun Exception.toFeedbackResult() = when {
        // Conflict is returned only for an HttpException where is409 holds, while network, parsing
        // and other status failures all become FeedbackError.
        this is HttpException && is409() -> FeedbackResult.FeedbackConflict
        else -> FeedbackResult.FeedbackError
    }

    /**
     * Each subtype carries both ids, and the subtype itself, not a field, encodes the rating.
     */
    sealed class ArticleFeedback {
        abstract val articleId: String
        abstract val requestedArticleId: String

        data class Positive(
            override val articleId: String,
            override val requestedArticleId: String
        ) : ArticleFeedback()

        data class Negative(
            override val articleId: String,
            override val requestedArticleId: String
        ) : ArticleFeedback()
    }
}
