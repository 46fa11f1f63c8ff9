/*
 * One filtered page of conversation previews with its paging and first-load flags.
 */
package app.messaging

import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

internal data class ConversationsResult(
    val conversations: List<ConversationPreviewApi>,
    val hasMorePages: Boolean,
    val initLoad: Boolean,
)
