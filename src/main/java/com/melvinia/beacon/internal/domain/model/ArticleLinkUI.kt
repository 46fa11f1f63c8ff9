/*
 * Parcelable ArticleUI variant that carries a url instead of a document id.
 */
package com.melvinia.beacon.internal.domain.model

import kotlinx.parcelize.Parcelize

@Parcelize
data class ArticleLinkUI(
  override val title: String,
  val url: String
) : ArticleUI
