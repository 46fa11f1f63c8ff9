/*
 * Moshi-mapped JSON shape of a suggested article, every field optional and nullable.
 */
package com.melvinia.beacon.model

import com.squareup.moshi.Json

internal data class SerializableSuggestedArticle(
    @Json(name = "id") val id: String? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "title") val title: String? = null
)
