package app.ui

import com.melvinia.beacon.internal.domain.model.ThreadInfo

/**
 * threadInfo is private yet still counts in equals and hashCode.
 */
data class ConversationUi(
    val subject: String,
    private val threadInfo: ThreadInfo,
    val threads: List<BeaconThreadUi>,
    val hasDraft: Boolean,
    val hasMoreThreads: Boolean,
    val linkedArticleIds: Map<*, *>
)
