package com.melvinia.beacon.internal.presentation.ui.conversation

import app.error.LoadResult
import app.messaging.ConversationThreadsResult
import app.viewmodel.ViewState

// Loads one page of conversation threads and maps it to a load result or an error state.
internal class FetchPageLambda(
  private val presenter: ConversationPresenter,
  private val id: String,
  private val page: Int,
) {
  /**
   * Returns either LoadResult.MoreThreads or ViewState.ErrorShown, so the caller must handle both
   * types.
   */
  suspend fun runSuspend(): Any? {
    val result = presenter.threadsFetcher.fetchThreads(id, page)
    return when (result) {
      is ConversationThreadsResult.Success -> {
        val items =
          presenter
            .threadItems(
              result.threads.items,
            )
        // hasMore is passed through so the caller knows whether to request another page.
        LoadResult.MoreThreads(
          presenter.buildThreadList(items),
          result.hasMore,
        )
      }
      is ConversationThreadsResult.Error -> ViewState.ErrorShown(
        result.throwable,
      )
    }
  }
}
