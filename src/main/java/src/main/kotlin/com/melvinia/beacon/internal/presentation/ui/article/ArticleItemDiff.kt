package com.melvinia.beacon.internal.presentation.ui.article

import androidx.recyclerview.widget.DiffUtil

object ArticleItemDiff {

  val itemCallback = ArticleItemCallback()

  class ArticleItemCallback : DiffUtil.ItemCallback<ArticleViewState>() {

    override fun areItemsTheSame(
      oldItem: ArticleViewState,
      newItem: ArticleViewState
    ): Boolean {
      // Identity is the requested id, so a loading state and its loaded result count as the same
      // item and change in place.
      return oldItem.requestedArticleId == newItem.requestedArticleId
    }

    override fun areContentsTheSame(
      oldItem: ArticleViewState,
      newItem: ArticleViewState
    ): Boolean {
      return oldItem == newItem
    }

    // A payload is sent only when both items are loaded and their derived feedback differs. Null
    // leads to a full rebind.
    override fun getChangePayload(
      oldItem: ArticleViewState,
      newItem: ArticleViewState
    ): Any? {
      val oldArticle = oldItem as? ArticleViewState.ArticleLoaded
      val newArticle = newItem as? ArticleViewState.ArticleLoaded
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
