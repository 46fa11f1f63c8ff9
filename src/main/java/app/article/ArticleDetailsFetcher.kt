/*
 * Fetches one article's details, records a viewed event on success and returns a sealed result.
 * Any Exception from either step becomes not-found or error, so the call does not throw it.
 */
package app.article

import app.repository.BeaconRepository
import app.timeline.TimelineCache
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.internal.presentation.extensions.is404
import retrofit2.HttpException

internal class ArticleDetailsFetcher(
    private val repository: BeaconRepository,
    private val tracker: TimelineCache
) {

    sealed class DetailsResult {
        data class DetailsSuccess(val articleDetailsApi: ArticleDetailsApi) : DetailsResult()
        object DetailsError : DetailsResult()
        object DetailsNotFound : DetailsResult()
    }

    suspend fun getArticleDetails(id: String): DetailsResult {
        return try {
            val api = repository.getArticleDetails(id)

            // The event is added only after the fetch returns, and if adding it throws, the
            // fetched details are dropped and an error result comes back.
            tracker.add(
                TimelineEvent.ArticleViewed(
                    title = api.name,
                    url = api.url
                )
            )

            DetailsResult.DetailsSuccess(articleDetailsApi = api)
        } catch (e: Exception) {
            e.toResult()
        }
    }

    private fun Exception.toResult() = when {
        // Only an HttpException whose is404 holds maps to not-found, and every other failure is
        // DetailsError.
        this is HttpException && is404() -> DetailsResult.DetailsNotFound
        else -> DetailsResult.DetailsError
    }
}
