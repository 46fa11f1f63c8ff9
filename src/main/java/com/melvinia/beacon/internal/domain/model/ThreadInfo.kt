/*
 * Moshi-mapped pair holding a conversation identifier and its title.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

data class ThreadInfo(
    @Json(name = "conversationId") val conversationId: String,
    @Json(name = "title") val title: String
)
