/*
 * Submits one article feedback through the presenter's feedback submitter and returns whatever the
 * submitter returns.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import app.article.ArticleFeedbackSubmitter
import kotlinx.coroutines.CoroutineScope

internal class SubmitFeedbackLambda(
    val presenter: ArticlePresenter,
    val feedback: ArticleFeedbackSubmitter.ArticleFeedback
) {
    suspend fun runInScope(scope: CoroutineScope) =
        presenter.feedbackSubmitter.submitFeedback(feedback)
}
