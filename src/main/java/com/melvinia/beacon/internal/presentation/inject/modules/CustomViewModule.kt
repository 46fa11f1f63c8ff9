/*
 * Registers view models for two custom views; both are plain MviViewModel instances, so each must
 * be requested by its CustomView qualifier, not by type.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import com.melvinia.common.mvi.MviViewModel
import app.chat.header.ChatHeaderReducer
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.rating.RatingInteractor

val customViewModule = module {
    /**
     * ChatHeader ViewModel
     */
    factory(named(CustomView.CHAT_HEADER)) {
        // Each request builds a new reducer, with dependencies resolved from other loaded modules.
        MviViewModel(
            reducer = ChatHeaderReducer(
                coroutineConfig = get(),
                stringResolver = get()
            )
        )
    }

    /**
     * Chat Rating ViewModel
     */
    factory(named(CustomView.CHAT_RATING)) {
        MviViewModel(
            reducer = RatingInteractor(
                config = get(),
                rateChatUseCase = get()
            )
        )
    }
}
