/*
 * Carries an updated article feedback UI state as a sealed feedback-update result.
 */
package com.melvinia.beacon.internal.presentation.ui.article

internal sealed class ArticleFeedbackUpdateResult {
    data class FeedbackUpdate(
        val feedbackInfo: ArticleDetailState.SuccessState.ArticleFeedbackInfoUiState
    ) : ArticleFeedbackUpdateResult()
}
