/*
 * Moshi-mapped set of small, medium and large thumbnail URLs; every field defaults to an empty
 * string.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class ThumbnailUrl(
    @Json(name = "small") val small : String = "",
    @Json(name = "med") val med : String = "",
    @Json(name = "large") val large : String = ""
)
