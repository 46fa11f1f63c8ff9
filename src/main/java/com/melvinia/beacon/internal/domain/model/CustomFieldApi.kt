/*
 * Wraps the JSON "items" array of custom field definitions in one list.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal data class CustomFieldApi(
  @Json(name = "items")
  val items: List<CustomField>
)
