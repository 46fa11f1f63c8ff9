/*
 * Models one article's details and merges its linked ids with its related previews into one map
 * for link lookup.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal data class ArticleDetailsApi(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "text") val text: String,
    @Json(name = "related") val related: List<ArticleApi.ArticleDocPreview>,
    @Json(name = "url") val url: String,
    @Json(name = "linkedArticleIds") val linkedArticleIds: Map<String, String>,
    @Json(name = "deviceHasLeftFeedback") val deviceHasLeftFeedback: Boolean?
) {

    /**
     * Related previews with a null url are dropped. Each remaining preview adds its url mapped to
     * its id. putAll runs after the copy, so a related url that is already a key wins: linked {a:
     * 1} plus related (url a, id 2) gives {a: 2}.
     */
    fun getAllLinkedArticleUrls(): Map<String, String> {
        // related articles with a url, keyed by that url
        val relatedArticleLinks = related
            .filterNot { it.url == null }
            .map { it.url!! to it.id }
            .asSequence()
        return linkedArticleIds
            .toMutableMap()
            .apply { putAll(relatedArticleLinks) }
            .toMap()
    }
}
