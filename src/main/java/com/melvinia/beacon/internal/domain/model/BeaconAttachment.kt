/*
 * Attachment metadata parsed by Moshi from same-named JSON fields; @Parcelize generates the
 * Parcelable code so instances can be put in Bundles or Intents.
 */
package com.melvinia.beacon.internal.domain.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class BeaconAttachment(
    @Json(name = "id") val id: String,
    @Json(name = "createdAt") val createdAt: String,
    @Json(name = "mimeType") val mimeType: String,
    @Json(name = "filename") val filename: String,
) : Parcelable
