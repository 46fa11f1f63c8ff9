/*
 * Moshi JSON body for adding a chat message, with attachments defaulting to an empty list.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class AddMessageRequestBodyApi(
    @Json(name = "id") val id: String,
    @Json(name = "body") val body: String,
    @Json(name = "attachments") val attachments: List<ChatAttachmentApi> = emptyList()
)
