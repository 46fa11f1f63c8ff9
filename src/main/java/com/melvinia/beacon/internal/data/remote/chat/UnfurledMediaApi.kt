/*
 * Carries one unfurled link's metadata as Moshi maps it from JSON; url is the only non-null field,
 * so the other six may be null.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class UnfurledMediaApi(
    @Json(name = "url") val url: String,
    @Json(name = "type") val type: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "thumbnail_url") val thumbnailUrl: String?,
    @Json(name = "mime") val mime: String?,
    @Json(name = "html") val html: String?
)
