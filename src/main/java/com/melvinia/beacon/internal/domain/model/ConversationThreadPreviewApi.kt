/*
 * Shorter form of a thread, used as the firstThread and lastThread of a conversation preview.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

/**
 * Unlike the full thread, type is a plain string, and id, customerViewed and attachments may all
 * be null.
 */
internal data class ConversationThreadPreviewApi(
        @Json(name = "id") val id: String? = null,
        @Json(name = "preview") val preview: String,
        @Json(name = "createdAt") val createdAt: String,
        @Json(name = "customerViewed") val customerViewed: Boolean?,
        @Json(name = "type") val type: String,
        @Json(name = "createdBy") val createdBy: PreviousMessageCreatedBy?,
        @Json(name = "attachments") val attachments: List<ConversationAttachment>?,
)
