/*
 * Asks the presenter's loader for a conversation by id and wraps the answer as ConversationLoaded,
 * with the draft flag passed into the presentation model, or as LoadFailed.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import app.error.LoadResult
import app.messaging.ConversationResult

// Loads a conversation and maps it to a loaded or failed result.
internal class FetchThreadLambda(
  private val presenter: ConversationPresenter,
  private val id: String,
) {
  /**
   * The result is typed Any?, so callers must type-check it.
   */
  suspend fun runSuspend(): Any? {
    val result = presenter.conversationLoader.loadConversation(id)
    return when (result) {
      is ConversationResult.Success -> LoadResult.ConversationLoaded(
        presenter.toPresentationModel(
          result.conversation,
          result.hasDraft,
        ),
      )
      is ConversationResult.Error -> LoadResult.LoadFailed(
        result.throwable,
      )
    }
  }
}
