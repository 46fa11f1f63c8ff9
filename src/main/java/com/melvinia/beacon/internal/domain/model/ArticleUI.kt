/*
 * Sealed parcelable UI model for articles; its companion maps the core ArticleApi types onto the
 * two variants.
 */
package com.melvinia.beacon.internal.domain.model

import android.os.Parcelable

import com.melvinia.beacon.internal.core.model.ArticleApi

sealed interface ArticleUI : Parcelable {
  val title: String

  companion object {
    /**
     * Overload for search results that returns the concrete ArticleDocUI type, so callers need no
     * cast.
     */
    internal fun fromArticleSearch(from: ArticleApi.ArticleDocPreview): ArticleDocUI =
      ArticleDocUI(
        id = from.id,
        title = from.name,
        preview = from.preview
      )

    /**
     * Document previews become ArticleDocUI, with name mapped to title; custom links become
     * ArticleLinkUI.
     */
    internal fun fromApi(from: ArticleApi): ArticleUI = when (from) {
      is ArticleApi.ArticleDocPreview -> ArticleDocUI(
        id = from.id,
        title = from.name,
        preview = from.preview
      )

      is ArticleApi.CustomLink -> ArticleLinkUI(
        title = from.title,
        url = from.url
      )
    }
  }
}
