/*
 * Moshi model of one chat event from the chat API, mapping JSON keys to Kotlin fields and adding
 * two checks derived from the author.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.melvinia.beacon.internal.data.extensions.nowUTCFormattedToApi
import com.squareup.moshi.Json

@Keep
internal data class ChatEventApi(
    @Json(name = "id")
    val id: String,

    @Json(name = "type")
    val type: ChatEventType,

    @Json(name = "rawBody")
    val body: String,

    @Json(name = "createdAt")
    val createdAt: String = nowUTCFormattedToApi(),

    @Json(name = "author")
    val author: UserApi?,

    @Json(name = "attachments")
    val attachments: List<ChatAttachmentApi>? = emptyList(),

    @Json(name = "unfurledMedia")
    val unfurledMedia: List<UnfurledMediaApi>? = emptyList()
) {
    val isAuthorAnAgent: Boolean
        get() = (author?.type == AuthorType.agent)

    /**
     * A null author also counts as anonymous, because author?.id is then null.
     */
    val isAuthorAnonymous: Boolean
        get() = author?.id == null
}
