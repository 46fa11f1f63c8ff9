/*
 * Moshi model for one page of conversation previews, read from the items and paging JSON fields.
 */
package com.melvinia.beacon.internal.domain.model

import com.melvinia.beacon.internal.core.model.PagingApi
import com.squareup.moshi.Json

internal data class BeaconConversationsApi(
    @Json(name = "items")
    val items: List<ConversationPreviewApi>,
    @Json(name = "paging")
    val paging: PagingApi
)
