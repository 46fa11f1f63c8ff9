/*
 * One page of chat events from the API, together with the pagination data needed to request the
 * next page.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class ChatEventsResponseApi(
    @Json(name = "results")
    val results: List<ChatEventApi>,

    @Json(name = "pagination")
    val pagination: ChatPaginationApi
)
