/*
 * Maps a conversation's JSON fields through Moshi to a thread count, first and last thread
 * previews, agents, threads and a string-to-string map of linked article ids.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

/**
 * Only subject and lastThread may be null; a JSON null in any other property makes Moshi's Kotlin
 * adapters reject the whole object.
 */
internal data class ConversationApi(
    @Json(name = "id") val id: String,
    @Json(name = "threadCount") val threadCount: Int,
    @Json(name = "subject") val subject: String?,
    @Json(name = "firstThread") val firstThread: ConversationThreadPreviewApi,
    @Json(name = "lastThread") val lastThread: ConversationThreadPreviewApi?,
    @Json(name = "agents") val agents: List<ConversationParticipant>,
    @Json(name = "threads") val threads: List<ConversationThread>,
    @Json(name = "linkedArticleIds") val linkedArticleIds: Map<String, String>,
)
