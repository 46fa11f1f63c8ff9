/*
 * Turns suggestion and article-detail payloads into ArticleApi entries for the UI: qualifying link
 * suggestions become CustomLink, while other suggestions and article details become
 * ArticleDocPreview.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.SuggestedArticle

/**
 * Helps to extract Suggestion data from the remote object and convert to
 * a simple object for the UI.
 */
internal class BeaconArticlesSuggestionConverter {

    companion object {
        private const val PREVIEW_CHAR_LIMIT = 200
    }

    /**
     * Cuts the text to the first PREVIEW_CHAR_LIMIT characters, so a 250-character text yields 200
     * characters and a 150-character text is kept whole.
     */
    private fun convertTextToPreview(articleText: String): String =
        if (articleText.length > PREVIEW_CHAR_LIMIT) {
            articleText.substring(0, PREVIEW_CHAR_LIMIT)
        } else {
            articleText
        }

    fun map(articleSuggestionApi: ArticleSuggestionApi): ArticleApi {
        val suggestion = articleSuggestionApi.suggestion
        val text = suggestion.text
        val url = suggestion.url

        // Requires isALink, non-null text and a non-empty url; failing any of these falls through
        // to the document case.
        return if (articleSuggestionApi.isALink && text != null && (url != null && url.isNotEmpty())) {
            ArticleApi.CustomLink(text, url)
        } else {
            suggestion.run {
                // Needs a non-empty id and a non-null name, otherwise mapping throws; the
                // suggestion's preview passes through untruncated.
                if (id != null && id.isNotEmpty() && name != null) {
                    ArticleApi.ArticleDocPreview(
                        id = id,
                        name = name,
                        preview = preview,
                        url = url
                    )
                } else {
                    throw RuntimeException("Invalid Suggestion data")
                }
            }
        }
    }

    fun map(suggestedArticle: SuggestedArticle.SuggestedArticleWithUrl): ArticleApi.CustomLink =
        ArticleApi.CustomLink(
            title = suggestedArticle.title,
            url = suggestedArticle.url
        )

    /**
     * Here the preview is derived from the full article text through convertTextToPreview.
     */
    fun map(articleApi: ArticleDetailsApi): ArticleApi.ArticleDocPreview {
        return ArticleApi.ArticleDocPreview(
            id = articleApi.id,
            name = articleApi.name,
            preview = convertTextToPreview(articleApi.text),
            url = articleApi.url
        )
    }

}
