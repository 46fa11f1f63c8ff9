/*
 * Converts the sealed SuggestedArticle type to and from a flat shape that Moshi can read and write
 * by reflection, through a ToJson and FromJson pair.
 */
package com.melvinia.beacon.internal.core.model.adapter

import com.melvinia.beacon.model.SerializableSuggestedArticle
import com.melvinia.beacon.model.SuggestedArticle
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/** The Moshi adapters for the SDK's types that reflection can't read or write. */
internal object BeaconCoreMoshiAdapters {

    /**
     * Returned as a list so that the caller can add each adapter to a Moshi builder.
     */
    fun get(): List<Any> = listOf(SuggestedArticleAdapter)

    /** A SuggestedArticle is stored as its flat SerializableSuggestedArticle form. */
    object SuggestedArticleAdapter {
        @ToJson
        fun toJson(article: SuggestedArticle): SerializableSuggestedArticle = when (article) {
            is SuggestedArticle.SuggestedArticleWithId -> SerializableSuggestedArticle(id = article.id)
            is SuggestedArticle.SuggestedArticleWithUrl -> SerializableSuggestedArticle(url = article.url, title = article.title)
            is SuggestedArticle.InvalidArticle -> SerializableSuggestedArticle()
        }

        @FromJson
        fun fromJson(json: SerializableSuggestedArticle): SuggestedArticle = when {
            // An id wins over a url, so JSON that carries both becomes an article with an id.
            json.id != null -> SuggestedArticle.SuggestedArticleWithId(json.id)
            // A url without a title, or neither field, yields InvalidArticle, which toJson writes
            // back with no fields set.
            json.url != null && json.title != null -> SuggestedArticle.SuggestedArticleWithUrl(json.title, json.url)
            else -> SuggestedArticle.InvalidArticle()
        }
    }
}
