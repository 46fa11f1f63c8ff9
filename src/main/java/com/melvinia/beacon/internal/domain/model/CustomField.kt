/*
 * Describes one custom field read from JSON and checks whether a map of prefilled values, keyed by
 * field id, supplies a usable value for it.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

internal data class CustomField(
  @Json(name = "id")
  val id: Int,
  @Json(name = "required")
  val required: Boolean,
  @Json(name = "hidden")
  var hidden: Boolean = false,
  @Json(name = "type")
  val type: CustomFieldType,
  @Json(name = "name")
  val name: String,
  @Json(name = "options")
  val options: List<CustomFieldOption>?
) {
  /**
   * Passes only when the map has this id with a non-blank value, so a value of null, "" or "  "
   * fails.
   */
  fun isValidPrefilledValue(prefilledCustomFieldValues: Map<Int, String?>): Boolean {
      return prefilledCustomFieldValues.containsKey(id) && prefilledCustomFieldValues[id].isNullOrBlank().not()
  }
}
