/*
 * Maps a participant's JSON name, initials and image; only the image may be null.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal data class ConversationParticipant(
    @Json(name = "name") val name: String,
    @Json(name = "initials") val initials: String,
    @Json(name = "image") val image: String?,
)
