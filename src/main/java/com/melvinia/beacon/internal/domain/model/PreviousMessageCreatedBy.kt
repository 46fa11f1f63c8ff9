/*
 * Describes who wrote an earlier message, as read from JSON.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal data class PreviousMessageCreatedBy(
    @Json(name = "type")
    val type: String,
    @Json(name = "name")
    val name: String,
    @Json(name = "initials")
    val initials: String,
    @Json(name = "image")
    val image: String?
) {
  /**
   * True only when type is exactly "self", so the match is case-sensitive.
   */
  val isSelf
    get() = "self" == type
}
