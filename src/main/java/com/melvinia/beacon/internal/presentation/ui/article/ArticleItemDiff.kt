/*
 * Tells DiffUtil how to compare article states: items match by requested article id and contents
 * by full equality. For a changed pair of success states whose feedback info differs, it returns a
 * feedback-only payload.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import androidx.recyclerview.widget.DiffUtil

internal object ArticleItemDiff {

  val itemCallback = ArticleItemCallback()

  class ArticleItemCallback : DiffUtil.ItemCallback<ArticleDetailState>() {

    override fun areItemsTheSame(
      oldItem: ArticleDetailState,
      newItem: ArticleDetailState
    ): Boolean {
      return oldItem.requestedArticleId == newItem.requestedArticleId
    }

    override fun areContentsTheSame(
      oldItem: ArticleDetailState,
      newItem: ArticleDetailState
    ): Boolean {
      return oldItem == newItem
    }

    override fun getChangePayload(
      oldItem: ArticleDetailState,
      newItem: ArticleDetailState
    ): Any? {
      val oldArticle = oldItem as? ArticleDetailState.SuccessState
      val newArticle = newItem as? ArticleDetailState.SuccessState
      // If either side is not a success state, or only other fields changed, null is returned, so
      // the adapter does a full rebind.
      return if (oldArticle != null && newArticle != null) {
        if (oldArticle.deriveFeedbackInfo() != newArticle.deriveFeedbackInfo()) {
          return ArticleFeedbackUpdateResult.FeedbackUpdate(newArticle.deriveFeedbackInfo())
        } else {
          return null
        }
      } else {
        null
      }
    }
  }
}
