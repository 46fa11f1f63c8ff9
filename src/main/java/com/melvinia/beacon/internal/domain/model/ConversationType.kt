/*
 * Lists the two conversation kinds, each read from its lowercase JSON name.
 */
package com.melvinia.beacon.internal.domain.model

import com.squareup.moshi.Json

enum class ConversationType {
  @Json(name = "chat")
  CHAT,
  @Json(name = "message")
  MESSAGE
}
