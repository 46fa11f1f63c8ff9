/*
 * Holds one selectable option of a custom field, with its id and label.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal data class CustomFieldOption(
  @Json(name = "id")
  val id: Int,
  @Json(name = "label")
  val label: String
)
