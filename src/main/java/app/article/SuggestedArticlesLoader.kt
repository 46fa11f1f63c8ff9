/*
 * Builds the suggested-article list from the datastore's configured suggestions, keeping valid
 * ones up to the suggestion limit. When none remain, the repository fallback is returned instead.
 * Id-based suggestions each need a details fetch, one after another, while URL-based ones are
 * converted directly.
 */
package app.article

import app.repository.BeaconRepository
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.model.SuggestedArticle
import timber.log.Timber

internal class SuggestedArticlesLoader(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRepository,
    private val suggestionConverter: BeaconArticlesSuggestionConverter
) {

    suspend fun loadSuggestions(): List<ArticleApi> {
        val validArticles = datastore.suggestionArticles.filterValidArticles()
        // The fallback is used both when nothing is configured and when every configured
        // suggestion fails isValid.
        return if (validArticles.isEmpty()) repository.getSuggestionFallback()
        else mapArticles(validArticles)
    }

    private fun List<SuggestedArticle>.filterValidArticles(): List<SuggestedArticle> {
        return filter { it.isValid() }.run {
            // Truncation keeps list order, so for seven valid entries and a limit of five, the
            // first five survive.
            if (size > Beacon.ARTICLE_SUGGESTION_LIMIT) {
                Timber.w("You cannot suggest more than 5 articles. Leaving the first 5 on the list.")
                subList(0, Beacon.ARTICLE_SUGGESTION_LIMIT)
            } else this
        }
    }

    /**
     * Exceptions from getArticleDetails are not caught here, so one failing id fails the whole
     * load, and any other subtype is dropped through mapNotNull.
     */
    private suspend fun mapArticles(list: List<SuggestedArticle>) = list.mapNotNull { suggestedArticle ->
        when (suggestedArticle) {
            is SuggestedArticle.SuggestedArticleWithId ->
                suggestionConverter.map(repository.getArticleDetails(suggestedArticle.id))
            is SuggestedArticle.SuggestedArticleWithUrl ->
                suggestionConverter.map(suggestedArticle)
            else -> null
        }
    }
}
