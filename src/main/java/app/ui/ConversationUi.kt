/*
 * Holds a conversation's display state: its subject, adapter items, draft and paging flags, and
 * linked article ids, while threadInfo stays private.
 */
package app.ui

import com.melvinia.beacon.internal.domain.model.ThreadInfo
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationAdapterItem

internal data class ConversationUi(
    val subject: String,
    private val threadInfo: ThreadInfo,
    val threads: List<ConversationAdapterItem>,
    val hasDraft: Boolean,
    val hasMoreThreads: Boolean,
    val linkedArticleIds: Map<String, String>
)
