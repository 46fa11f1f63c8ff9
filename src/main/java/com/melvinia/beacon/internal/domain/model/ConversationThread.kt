/*
 * One full thread of a conversation as decoded by Moshi: its body, author, attachments, type,
 * optional transcript and whether the customer viewed it.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

/**
 * createdAt stays the raw JSON string, and createdBy and transcript may be null.
 */
internal data class ConversationThread(
        @Json(name = "id") val id: String,
        @Json(name = "createdAt") val createdAt: String,
        @Json(name = "customerViewed") val customerViewed: Boolean,
        @Json(name = "body") val body: String,
        @Json(name = "createdBy") val createdBy: PreviousMessageCreatedBy?,
        @Json(name = "attachments") val attachments: List<BeaconAttachment>,
        @Json(name = "type") val type: ConversationType,
        @Json(name = "transcript") val transcript: Transcript?,
)
