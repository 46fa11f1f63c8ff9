package app.error

import app.ui.ConversationUi
import app.viewmodel.ViewState

/**
 * Only MoreThreads and Conversation are subtypes, so a when over LoadResult never handles
 * LoadFailed.
 */
sealed class LoadResult: ViewState {
    data class MoreThreads(
        val threads: List<ConversationUi>,
        val hasMoreThreads: Boolean,
    ): LoadResult()
    data class Conversation(val conversation: ConversationUi): LoadResult()

    // Reported through the shared error state rather than as a LoadResult
    class LoadFailed(error: Throwable): ViewState.Error(error)
}
