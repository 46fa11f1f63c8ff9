package com.melvinia.beacon.internal.presentation.ui.message

import kotlinx.coroutines.CoroutineScope

// Coroutine body that loads the message form through the view model's use case.
internal class LoadFormSuspendLambda(private val viewModel: MessagePresenter) {
    /**
     * Returns the use case's form result as is; this body posts no state itself.
     */
    suspend fun invokeTyped(scope: CoroutineScope): MessageResult.Form =
        this.viewModel.getMessageFormUseCase.buildMessageScreen()
}
