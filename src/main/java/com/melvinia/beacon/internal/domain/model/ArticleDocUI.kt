/*
 * Parcelable ArticleUI entry with an id and a nullable preview that defaults to empty.
 */
package com.melvinia.beacon.internal.domain.model

import kotlinx.parcelize.Parcelize

@Parcelize
data class ArticleDocUI(
  override val title: String,
  val id: String,
  val preview: String? = ""
) : ArticleUI
