package com.melvinia.beacon.internal.presentation.inject.modules.chat

import android.content.Context
import chat.ChatDatastore
import chat.ChatEventRepository
import com.melvinia.beacon.BeaconDatastore
import app.push2.ChatPushController
import R.ChatLifecycleObserver
import notifications.NotificationRenderer
import app.notifications.ChatNotifier
import org.koin.dsl.module
import push.AgentReplyPushHandler
import push.ChatEndedPushHandler
import push.ChatInactivityPushHandler
import app.chat.session.ChatStateHolder
import app.beacon.attachments.BeaconStrings
import util.JsonHelper
import notification.NotificationPoster

internal val chatPushModule = module {
    // Factory scope: every get returns a new JsonHelper.
    factory { JsonHelper() }
    factory {
        ChatNotifier(
            context = get<Context>(),
            notifications = get<NotificationRenderer>(),
            stringResolver = get<BeaconStrings>(),
            poster = get<NotificationPoster>(),
            datastore = get<BeaconDatastore>(),
        )
    }
    // Registered as single so every push handler below gets the same observer instance; as a
    // factory, each handler would get its own.
    single { ChatLifecycleObserver() }
    factory {
        AgentReplyPushHandler(
            chatNotifier = get<ChatNotifier>(),
            repository = get<ChatEventRepository>(),
            lifecycleObserver = get<ChatLifecycleObserver>(),
            datastore = get<ChatDatastore>(),
        )
    }
    factory {
        ChatInactivityPushHandler(
            chatNotifier = get<ChatNotifier>(),
            lifecycleObserver = get<ChatLifecycleObserver>(),
            datastore = get<ChatDatastore>(),
        )
    }
    factory {
        ChatEndedPushHandler(
            chatNotifier = get<ChatNotifier>(),
            lifecycleObserver = get<ChatLifecycleObserver>(),
            stateHolder = get<ChatStateHolder>(),
            datastore = get<ChatDatastore>(),
        )
    }
    // Single, so this is resolved once. The factory-scoped JsonHelper and handlers passed in are
    // therefore created only at that first resolution, not per push.
    single {
        ChatPushController(
            json = get<JsonHelper>(),
            agentReplyHandler = get<AgentReplyPushHandler>(),
            inactivityHandler = get<ChatInactivityPushHandler>(),
            chatEndedHandler = get<ChatEndedPushHandler>(),
        )
    }
}
