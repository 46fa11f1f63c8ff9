/*
 * Koin definitions for the chat session. The state holder and event sender are app-wide
 * singletons, while the mapper and error handler are built fresh on each injection.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import app.beacon.attachments.BeaconStrings
import chat.ChatEventRepository
import chat.ChatIdGenerator
import chat.ChatEventMapper
import chat.ChatDatastore
import app.chat.session.ChatStateHolder
import app.chat.session.ChatEventSender
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import org.koin.core.module.Module
import org.koin.dsl.module

private val chatApp = module {
    single {
        ChatStateHolder(get<ChatDatastore>())
    }

    single {
        ChatEventSender(
            chatEventRepository = get<ChatEventRepository>(),
            stringResolver = get<BeaconStrings>(),
            chatIdGenerator = get<ChatIdGenerator>(),
        )
    }

    // Stateless construction, so each request gets its own mapper.
    factory { ChatEventMapper() }

    // Each handler is a new instance, but chatState and helpBot are the shared singletons defined
    // above.
    factory {
        ChatErrorHandler(
            chatState = get<ChatStateHolder>(),
            helpBot = get<ChatEventSender>(),
        )
    }

}

fun getChatApp(): Module {
    return chatApp
}
