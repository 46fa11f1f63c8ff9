/*
 * Moshi-mapped chat user: id, displayName, initials and photo are nullable, while type is non-null
 * and defaults to AuthorType.unknown.
 */
package com.melvinia.beacon.internal.data.remote.chat

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
internal data class UserApi(
    @Json(name = "id") val id : Long?,
    @Json(name = "type") val type: AuthorType = AuthorType.unknown,
    @Json(name = "displayName") val displayName: String?,
    @Json(name = "initials") val initials: String?,
    @Json(name = "photo") val photo : String?
)
