/*
 * Holds the two kinds of article item read from the API, mapped through Moshi field names; the
 * sealed parent lets a when over them be exhaustive.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal sealed class ArticleApi {
    internal data class ArticleDocPreview(
        @Json(name = "id") val id: String,
        @Json(name = "name") val name: String,
        @Json(name = "preview") val preview: String? = "",
        @Json(name = "url") val url: String? = ""
    ) : ArticleApi()

    internal data class CustomLink(
        @Json(name = "title") val title: String,
        @Json(name = "url") val url: String
    ) : ArticleApi()
}
