/*
 * Koin module that wires chat push handling. Three handlers, for agent replies, inactivity and
 * chat end, each get a notifier and the shared lifecycle observer and datastore. A single
 * controller holds these handlers and the parser. Context, ChatDatastore, ChatEventRepository,
 * ChatStateHolder and the other injected types are not declared here, so another loaded module
 * must provide them or Koin fails when resolving.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import android.content.Context
import chat.ChatDatastore
import chat.ChatEventRepository
import com.melvinia.beacon.BeaconDatastore
import app.push.ChatPushController
import chat.ChatLifecycleObserver
import notifications.NotificationRenderer
import app.notifications.ChatNotifier
import org.koin.dsl.module
import push.AgentReplyPushHandler
import push.ChatEndedPushHandler
import push.ChatInactivityPushHandler
import app.chat.session.ChatStateHolder
import app.beacon.attachments.BeaconStrings
import notification.NotificationParser
import notification.NotificationPoster

internal val chatPushModule = module {
    // Factory scope: every get returns a new NotificationParser.
    factory { NotificationParser() }
    // Factory scope, so each handler built below gets its own ChatNotifier.
    factory {
        ChatNotifier(
            context = get<Context>(),
            notificationHelper = get<NotificationRenderer>(),
            stringResolver = get<BeaconStrings>(),
            androidNotifications = get<NotificationPoster>(),
            beaconDatastore = get<BeaconDatastore>(),
        )
    }
    // Single, so all three handlers share one ChatLifecycleObserver instance and see the same
    // state.
    single { ChatLifecycleObserver() }
    factory {
        // Only this handler also takes ChatEventRepository.
        AgentReplyPushHandler(
            notificationDisplayer = get<ChatNotifier>(),
            eventRepository = get<ChatEventRepository>(),
            chatActivityMonitor = get<ChatLifecycleObserver>(),
            chatDatastore = get<ChatDatastore>(),
        )
    }
    factory {
        ChatInactivityPushHandler(
            notificationDisplayer = get<ChatNotifier>(),
            chatActivityMonitor = get<ChatLifecycleObserver>(),
            chatDatastore = get<ChatDatastore>(),
        )
    }
    factory {
        // Only this handler also takes ChatStateHolder.
        ChatEndedPushHandler(
            notificationDisplayer = get<ChatNotifier>(),
            chatActivityMonitor = get<ChatLifecycleObserver>(),
            chatState = get<ChatStateHolder>(),
            chatDatastore = get<ChatDatastore>(),
        )
    }
    // Single, so this is resolved once. The factory-scoped NotificationParser and handlers passed in are
    // therefore created only at that first resolution, not per push.
    single {
        // Because this is single, the ChatNotifier inside each handler also lives as long as the
        // controller.
        ChatPushController(
            notificationParser = get<NotificationParser>(),
            agentReplyHandler = get<AgentReplyPushHandler>(),
            inactivityHandler = get<ChatInactivityPushHandler>(),
            chatEndedHandler = get<ChatEndedPushHandler>(),
        )
    }
}
