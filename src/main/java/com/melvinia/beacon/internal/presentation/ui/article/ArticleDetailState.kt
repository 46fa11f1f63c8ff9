/*
 * The states an article card can be in. Each keeps the id it was requested with, which
 * ArticlePresenter uses to match loading states and results to a card. Only SuccessState carries
 * the loaded details and the feedback flags, and deriveFeedbackInfo merges the two.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import com.melvinia.beacon.internal.core.model.ArticleDetailsApi

internal sealed class ArticleDetailState {
  /**
   * The id the card was opened with, kept apart from the id in the loaded details.
   */
  abstract val requestedArticleId: String

  /**
   * Only SuccessState yields an id, and it comes from the loaded details rather than
   * requestedArticleId. Every other state returns null.
   */
  fun getArticleId(): String? {
    return (this as? SuccessState)?.detailsApi?.id
  }

  data class LoadingState(
    override val requestedArticleId: String
  ) : ArticleDetailState() {

    /**
     * These overrides drop the "State" suffix: LoadingState("42") prints
     * "Loading(requestedArticleId=42)".
     */
    override fun toString(): String {
      return "Loading(requestedArticleId=$requestedArticleId)"
    }
  }

  data class LoadingErrorState(
    override val requestedArticleId: String
  ) : ArticleDetailState() {

    override fun toString(): String {
      return "LoadingError(requestedArticleId=$requestedArticleId)"
    }
  }

  data class NotFoundState(
    override val requestedArticleId: String
  ) : ArticleDetailState() {

    override fun toString(): String {
      return "NotFound(requestedArticleId=$requestedArticleId)"
    }
  }

  /**
   * feedbackInfo defaults to all flags false, as for a freshly loaded article.
   */
  data class SuccessState(
    override val requestedArticleId: String,
    val detailsApi: ArticleDetailsApi,
    val feedbackInfo: ArticleFeedbackInfoUiState = ArticleFeedbackInfoUiState()
  ) : ArticleDetailState() {

    /**
     * hasLeftFeedBack comes from the details and is true only when deviceHasLeftFeedback is
     * exactly true, so null counts as false. The other flags are kept from feedbackInfo.
     */
    fun deriveFeedbackInfo(): ArticleFeedbackInfoUiState {
      return feedbackInfo.copy(
          hasLeftFeedBack = detailsApi.deviceHasLeftFeedback == true
      )
    }

    override fun toString(): String {
      return "Success(requestedArticleId=$requestedArticleId, detailsApi=$detailsApi, feedbackInfo=$feedbackInfo)"
    }

    /**
     * ArticlePresenter sets isSendingFeedback while a rating is being sent and
     * errorSendingFeedback when it fails. It sets ignoreError together with errorSendingFeedback
     * when the article was already rated from this device.
     */
    data class ArticleFeedbackInfoUiState(
      val hasLeftFeedBack: Boolean = false,
      val isSendingFeedback: Boolean = false,
      val errorSendingFeedback: Boolean = false,
      val ignoreError: Boolean = false
    ) {

      override fun toString(): String {
        return "ArticleArticleFeedbackInfoUiStateUiState(hasLeftFeedBack=$hasLeftFeedBack, isSendingFeedback=$isSendingFeedback, errorSendingFeedback=$errorSendingFeedback, ignoreError=$ignoreError)"
      }
    }
  }
}
