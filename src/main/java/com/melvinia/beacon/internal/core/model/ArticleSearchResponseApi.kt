/*
 * One page of search results: the article previews plus that response's paging data.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal data class ArticleSearchResponseApi(
    @Json(name = "items") val items: List<ArticleApi.ArticleDocPreview>,
    @Json(name = "paging") val paging: PagingApi
)
