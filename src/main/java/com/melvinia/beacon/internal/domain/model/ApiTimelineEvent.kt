/*
 * Timeline event record; its title, url and query fields have constructor defaults.
 */
package com.melvinia.beacon.internal.domain.model

import androidx.annotation.Keep

@Keep
data class ApiTimelineEvent(
  val type: String,
  val timestamp: String,
  val title: String = "Untitled Page",
  val url: String = "",
  val query: String = ""
)
