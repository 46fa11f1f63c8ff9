/*
 * Actions for a conversation's threads: loading it, paging more threads, following links, marking
 * a thread read, downloading an attachment and reacting to a show-more click.
 */
package app.error

import app.viewmodel.Action
import com.melvinia.beacon.internal.domain.model.BeaconAttachment

internal sealed class ThreadAction: Action {
    data class GetConversation(val conversationId: String): ThreadAction()
    /**
     * Paging names both the conversation and the page number requested.
     */
    data class GetMoreConversationThreads(val conversationId: String, val page: Int): ThreadAction()
    data class LinkClicked(val url: String, val linkedArticleUrls: Map<String, String>) : ThreadAction()
    data class ThreadRead(val threadId: String) : ThreadAction()
    /**
     * A download carries the owning conversation id with the attachment object.
     */
    data class DownloadThreadAttachment(
        val conversationId: String,
        val attachment: BeaconAttachment
    ) : ThreadAction()
    data object ShowMoreClicked : ThreadAction()
}
