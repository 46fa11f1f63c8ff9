package com.melvinia.beacon.internal.presentation.ui.reply

import app.empty.Attachment

/**
 * Sends a reply through the reducer's use case, clears the sending flag and posts the resulting state.
 */
internal class SendMessageCoroutine(
    private val reducer: ReplyPresenter,
    private val conversationId: String,
    private val message: String,
    private val attachments: List<Attachment>
) {
    /**
     * The sending flag is cleared only after the use case returns. If the use case throws, neither
     * the flag reset nor the state post runs.
     */
    suspend operator fun invoke() {
        val result = reducer.sendMessageUseCase.sendMessage(conversationId, message, attachments)
        reducer.setSending(false)
        reducer.postState(result)
    }
}
