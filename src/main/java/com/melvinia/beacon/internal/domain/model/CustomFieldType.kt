/*
 * Lists the five custom field input kinds, each read from the JSON name that matches its constant.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal enum class CustomFieldType {
  @Json(name = "date")
  date,
  @Json(name = "dropdown")
  dropdown,
  @Json(name = "multiline")
  multiline,
  @Json(name = "number")
  number,
  @Json(name = "singleline")
  singleline
}
