package app.error

import app.ui.ConversationUi
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationAdapterItem
import app.viewmodel.ViewState

/**
 * Only MoreThreads and ConversationLoaded are subtypes, so a when over LoadResult never handles
 * LoadFailed.
 */
internal sealed class LoadResult: ViewState {
    data class MoreThreads(
        val threads: List<ConversationAdapterItem>,
        val hasMoreThreads: Boolean,
    ): LoadResult()
    data class ConversationLoaded(val conversation: ConversationUi): LoadResult()

    // Reported through the shared error state rather than as a LoadResult
    class LoadFailed(error: Throwable): ViewState.Error(error)
}
