/*
 * Serializable agent record mapped from JSON by Moshi; id, name and image may be null, but
 * initials may not.
 */
package com.melvinia.beacon.internal.domain.model

import androidx.annotation.Keep

import com.squareup.moshi.Json

import java.io.Serializable

@Keep
data class BeaconAgent(
  @Json(name = "id") val id: Int?,
  @Json(name = "name") val name: String?,
  @Json(name = "initials") val initials: String,
  @Json(name = "image") val image: String?
) : Serializable
