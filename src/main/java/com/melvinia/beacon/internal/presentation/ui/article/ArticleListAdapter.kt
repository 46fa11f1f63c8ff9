/*
 * Shows article detail states as ArticleDetailView cards and diffs them with ArticleItemDiff. A
 * full bind passes each state, the docsOnly flag and the click listener to the card. A feedback
 * payload only switches the card's rating area to thanks or resets it. The view holder also tells
 * the card stack animator to animate the first non-loading card once.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.common.widget.stack.CardStackViewAnimatorHelper

internal class ArticleListAdapter(
  private val articleDetailItemClicks: ArticleDetailView.ArticleDetailItemClicks
) : ListAdapter<ArticleDetailState, ArticleListAdapter.ArticleViewHolder>(ArticleItemDiff.itemCallback) {

  /**
   * This flag is read only when a holder binds, and setting it does not refresh cards that are
   * already bound.
   */
  private var docsOnly = false

  fun setDocsOnly(docsOnly: Boolean) {
    this.docsOnly = docsOnly
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
    return ArticleViewHolder(ArticleDetailView(parent.context))
  }

  override fun onBindViewHolder(
    holder: ArticleViewHolder,
    position: Int,
    payloads: MutableList<Any>
  ) {
    // An empty payload list means a full bind; among the payloads, only feedback updates are
    // handled and any others are skipped.
    return if (payloads.isEmpty()) {
      onBindViewHolder(holder, position)
    } else {
      for (payload in payloads) {
        when (payload) {
          is ArticleFeedbackUpdateResult.FeedbackUpdate -> applyFeedbackUpdate(holder, payload)
        }
      }
    }
  }

  private fun applyFeedbackUpdate(
    holder: ArticleViewHolder,
    feedbackUpdate: ArticleFeedbackUpdateResult.FeedbackUpdate
  ) {
    val feedbackInfo = feedbackUpdate.feedbackInfo

    // For example, an error with ignoreError set still shows the thanks, while an error without it
    // resets the rating view.
    if (feedbackInfo.isSendingFeedback) {
      // Nothing to show while the feedback is still being sent
    } else if (feedbackInfo.errorSendingFeedback) {
      if (feedbackInfo.ignoreError) {
        holder.showSentFeedback()
      } else {
        holder.showFeedbackError()
      }
    } else if (feedbackInfo.hasLeftFeedBack) {
      holder.showSentFeedback()
    }
  }

  override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
    val articleState = getItem(position)
    holder.bind(articleState, docsOnly, articleDetailItemClicks)
  }

  class ArticleViewHolder(
    private val articleDetailItemView: ArticleDetailView
  ) : RecyclerView.ViewHolder(articleDetailItemView), CardStackViewAnimatorHelper {
    private var article: ArticleDetailState? = null
    private var hasAnimated: Boolean = false

    fun bind(
      article: ArticleDetailState,
      docsOnly: Boolean,
      articleDetailItemClicks: ArticleDetailView.ArticleDetailItemClicks
    ) {
      this.article = article
      articleDetailItemView.bind(article, adapterPosition, docsOnly, articleDetailItemClicks)
    }

    override fun shouldAnimate(): Boolean {
      // This is true at most once per holder: only at adapter position 0 when the last bound state
      // is not loading, after which the flag blocks later animations.
      val shouldAnimate = !hasAnimated
          && adapterPosition == 0
          && article !is ArticleDetailState.LoadingState
      if (shouldAnimate) {
        hasAnimated = true
      }
      return shouldAnimate
    }

    fun showSentFeedback() {
      articleDetailItemView.showRatingThanks()
    }

    fun showFeedbackError() {
      articleDetailItemView.resetRatingView()
    }
  }
}
