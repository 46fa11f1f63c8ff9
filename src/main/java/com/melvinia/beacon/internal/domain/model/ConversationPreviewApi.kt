/*
 * Moshi-mapped summary of one conversation: its thread count, optional subject, previews of the
 * first and last threads, and the agents involved.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

/**
 * firstThread and lastThread fall back to null when absent, while id, threadCount and agents have
 * no default and subject may be null.
 */
internal data class ConversationPreviewApi(@Json(name = "id") val id: String,
                                  @Json(name = "threadCount") val threadCount: Int,
                                  @Json(name = "subject") val subject: String?,
                                  @Json(name = "firstThread") val firstThread: ConversationThreadPreviewApi? = null,
                                  @Json(name = "lastThread") val lastThread: ConversationThreadPreviewApi? = null,
                                  @Json(name = "agents") val agents: List<ConversationParticipant>)
