/*
 * Koin definitions that wire the realtime chat path: a Pusher client gets options that carry the
 * authorizer, and its channel listeners pass events to one RealtimeEventHandler. PusherService
 * combines the listeners, authorizer, client and ChatRepository, and ChatEventSynchronizerService
 * pairs it with MessageCountChecker. A `factory` builds a new instance on each lookup; a `single`
 * builds one that is reused.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import api.ConverterProvider
import app.http.ApiAddress
import app.chat.ChatUserUpdater
import app.chat.UserEventSyncer
import app.chat.session.ChatEventSender
import app.chat.session.ChatStateHolder
import chat.ChatDatastore
import chat.ChatEventRepository
import chat.ChatRepository
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.realtime.MessageCountChecker
import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.melvinia.beacon.internal.data.realtime.RealtimeEventParser
import com.melvinia.beacon.internal.data.realtime.pusher.PusherAuthorizer
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPresenceChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPrivateChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import org.koin.core.qualifier.named
import org.koin.dsl.module
import sync.MessageAddedHandler
import sync.AgentTypingUseCase
import sync.MessageUpdatedHandler
import sync.EventRefresher
import sync.PusherAuthenticator

/**
 * Qualifier for the authorizer definition; Koin finds a qualified definition only when the lookup
 * passes the same qualifier, so every lookup below uses it.
 */
const val PUSHER_AUTHORIZER = "PUSHER_AUTHORIZER"

val chatRealtime =
    module {
        // A new authenticator is made on each lookup, but the single authorizer keeps only the
        // first one it gets.
        factory {
            PusherAuthenticator(
                get<ChatApiClient>(),
                get<ConverterProvider>(),
            )
        }
        factory {
            EventRefresher(
                get<ChatApiClient>(),
                get<ChatEventRepository>(),
                get<UserEventSyncer>(),
            )
        }
        factory {
            RealtimeEventParser(
                parser = get<ConverterProvider>(),
            )
        }
        // Single, so both listener types and every listener instance feed the same handler and its
        // state.
        single {
            RealtimeEventHandler(
                get<ChatRepository>(),
                get<RealtimeEventParser>(),
                get<ChatStateHolder>(),
                get<ChatEventSender>(),
                get<AgentTypingUseCase>(),
                get<MessageAddedHandler>(),
                get<MessageUpdatedHandler>(),
                get<ChatDatastore>(),
                get<ChatUserUpdater>(),
            )
        }
        // Built fresh per lookup, but the single PusherService below takes one of each and keeps
        // them.
        factory {
            PusherPresenceChannelEventListener(
                realtimeEventHandler = get<RealtimeEventHandler>(),
            )
        }
        factory {
            PusherPrivateChannelEventListener(
                realtimeEventHandler = get<RealtimeEventHandler>(),
            )
        }
        // Stored under the qualifier rather than by type alone, so the options and PusherService
        // must ask for it by name.
        single<PusherAuthorizer>(named(PUSHER_AUTHORIZER)) {
            PusherAuthorizer(
                realtimeAuthBlockingUseCase = get<PusherAuthenticator>(),
            )
        }
        single {
            MessageCountChecker(
                get<EventRefresher>(),
                get<ChatErrorHandler>(),
            )
        }
        single {
            createPusherOptions(
                pusherAuthorizer = get<PusherAuthorizer>(named(PUSHER_AUTHORIZER)),
            )
        }
        // Uses the single options, so the authorizer and address in effect when this is first
        // resolved stay fixed for the client's life.
        single {
            Pusher(
                "YOUR_PUSHER_APP_KEY",
                get<PusherOptions>(),
            )
        }
        single {
            PusherService(
                get<ChatRepository>(),
                get<PusherPresenceChannelEventListener>(),
                get<PusherPrivateChannelEventListener>(),
                get<PusherAuthorizer>(named(PUSHER_AUTHORIZER)),
                get<Pusher>(),
                get<ConverterProvider>(),
            )
        }
        // Its MessageCountChecker holds an EventRefresher and ChatErrorHandler; the PusherService
        // is the same instance the rest of the graph gets.
        single {
            ChatEventSynchronizerService(
                get<MessageCountChecker>(),
                get<PusherService>(),
            )
        }
    }

/**
 * The Pusher client asks the authorizer only when subscribing to private and presence channels.
 * TLS keeps the connection encrypted. With the host app's address setting, the connection goes to
 * that host and port instead, with TLS only for an https address.
 */
internal fun createPusherOptions(pusherAuthorizer: PusherAuthorizer): PusherOptions {
    val options = PusherOptions()
    options.setUseTLS(true)
    options.setAuthorizer(pusherAuthorizer)
    // Setting the cluster also sets the host and ports, so it must come before the address
    // overrides below or they would be replaced.
    options.setCluster("example-cluster")
    ApiAddress.address?.let {
        options.setUseTLS(it.isHttps)
        options.setHost(it.host)
        // Both ports take the address's port, so it is used whether or not TLS is on; for example,
        // an https address on port 8443 connects with TLS on port 8443.
        options.setWsPort(it.port)
        options.setWssPort(it.port)
    }
    return options
}
