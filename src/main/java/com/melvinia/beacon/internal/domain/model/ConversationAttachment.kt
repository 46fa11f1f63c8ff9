/*
 * Maps an attachment's JSON to an integer id, a filename and a mimeTypeAt value that may be null.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal data class ConversationAttachment(
    @Json(name = "id") val id: Int,
    @Json(name = "mimeTypeAt") val mimeTypeAt: String?,
    @Json(name = "filename") val filename: String,
)
