package com.melvinia.beacon.internal.presentation.ui.article

import com.melvinia.beacon.internal.core.model.ArticleDetailsApi

sealed class ArticleViewState {
  abstract val requestedArticleId: String

  /**
   * Only ArticleLoaded yields an id, and it comes from the loaded details rather than
   * requestedArticleId. Every other state returns null.
   */
  fun getArticleId(): String? {
    return (this as? ArticleLoaded)?.detailsApi?.id
  }

  data class ArticleLoadingIndicator(
    override val requestedArticleId: String
  ) : ArticleViewState() {

    override fun toString(): String {
      return "Loading(requestedArticleId=$requestedArticleId)"
    }
  }

  data class ArticleLoadError(
    override val requestedArticleId: String
  ) : ArticleViewState() {

    override fun toString(): String {
      return "LoadingError(requestedArticleId=$requestedArticleId)"
    }
  }

  data class ArticleLoading(
    override val requestedArticleId: String
  ) : ArticleViewState() {

    override fun toString(): String {
      return "NotFound(requestedArticleId=$requestedArticleId)"
    }
  }

  data class ArticleLoaded(
    override val requestedArticleId: String,
    val detailsApi: ArticleDetailsApi,
    val feedbackInfo: FeedbackInfo = FeedbackInfo()
  ) : ArticleViewState() {

    /**
     * hasLeftFeedBack comes from the details and is true only when deviceHasLeftFeedback is
     * exactly true, so null counts as false. The other flags are kept from feedbackInfo.
     */
    fun deriveFeedbackInfo(): FeedbackInfo {
      return feedbackInfo.copy(
          hasLeftFeedBack = detailsApi.deviceHasLeftFeedback == true
      )
    }

    override fun toString(): String {
      return "Success(requestedArticleId=$requestedArticleId, detailsApi=$detailsApi, feedbackInfo=$feedbackInfo)"
    }

    data class FeedbackInfo(
      val hasLeftFeedBack: Boolean = false,
      val isSendingFeedback: Boolean = false,
      val errorSendingFeedback: Boolean = false,
      val ignoreError: Boolean = false
    ) {

      override fun toString(): String {
        return "ArticleFeedbackInfoUiState(hasLeftFeedBack=$hasLeftFeedBack, isSendingFeedback=$isSendingFeedback, errorSendingFeedback=$errorSendingFeedback, ignoreError=$ignoreError)"
      }
    }
  }
}
