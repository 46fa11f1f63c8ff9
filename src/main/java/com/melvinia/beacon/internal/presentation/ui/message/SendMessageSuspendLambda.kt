package com.melvinia.beacon.internal.presentation.ui.message

import kotlinx.coroutines.CoroutineScope

// Coroutine body that sends the message together with the form's current attachments.
internal class SendMessageSuspendLambda(
    private val viewModel: MessagePresenter,
    private val action: MessageAction.SendMessage
) {
    suspend fun invokeTyped(scope: CoroutineScope): Any? {
        // Attachments are read when this body runs, so the list matches the form at send time.
        val attachments = this.viewModel.form.attachments.values
        return this.viewModel.sendMessageUseCase.sendMessage(action, attachments.toList())
    }
}
