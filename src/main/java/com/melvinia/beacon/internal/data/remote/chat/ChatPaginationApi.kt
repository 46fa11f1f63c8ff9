/*
 * Pagination block returned alongside a page of chat events.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class ChatPaginationApi(
    @Json(name = "page")
    val page: Int,

    @Json(name = "lastPage")
    val lastPage: Int,

    @Json(name = "pageSize")
    val pageSize: Int,

    @Json(name = "totalCount")
    val totalCount: Int
) {
    /**
     * Computed once at construction: page 2 of lastPage 3 gives true, page 3 of 3 gives false.
     */
    val hasMore: Boolean = page < lastPage
}
