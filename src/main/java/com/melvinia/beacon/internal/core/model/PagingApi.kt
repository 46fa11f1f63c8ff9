/*
 * Paging metadata read by Moshi from a list response.
 */
package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

internal data class PagingApi(
    @Json(name = "page") val page: Int,
    @Json(name = "pages") val pages: Int,
    @Json(name = "pageSize") val pageSize: Int,
    @Json(name = "count") val count: Int
) {
    /**
     * Page 2 of 3 gives true; page 3 of 3 gives false.
     */
    val hasMore: Boolean = page < pages
}
