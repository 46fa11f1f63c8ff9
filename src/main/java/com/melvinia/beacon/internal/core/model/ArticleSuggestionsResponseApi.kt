/*
 * Top-level suggestions response, listing each suggestion together with its type.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal data class ArticleSuggestionsResponseApi(
    @Json(name = "items") val items: List<ArticleSuggestionApi>
)
