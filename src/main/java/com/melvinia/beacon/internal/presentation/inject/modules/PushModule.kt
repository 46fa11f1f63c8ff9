/*
 * Wires the push stack into a Koin module. The NotificationManager, channel creator, poster,
 * renderer and ConversationNotifier are factories, so each lookup builds a new object, while the
 * token registrar, conversation handler and message router are singles that live as one instance
 * each. Resolving PushEventProcessor builds PushMessageRouter with ConversationPushHandler and
 * ChatPushController, and the handler in turn gets ConversationNotifier, renderer and poster. The
 * two top-level functions choose API-level-specific implementations when a definition is resolved.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import beacon.api.ApiClient
import com.melvinia.beacon.BeaconDatastore
import notification.DefaultNotificationChannelsCreator
import notification.NoOpNotificationChannelCreator
import notification.NotificationChannelCreator
import notification.NotificationPoster
import notification.PushSubscriptionDelegate
import notifications.NotificationRenderer
import notifications.ReplyNotificationRenderer
import notifications.SilentNotificationRenderer
import app.notifications.ConversationNotifier
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import app.push.ChatPushController
import app.push.ConversationPushHandler
import app.push.PushEventProcessor
import app.push.PushMessageRouter
import app.push.PushTokenRegistrar
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors

/**
 * Push feature module.
 *
 * Routes incoming pushes (via [PushEventProcessor]) to the SDK's notifiers
 * (via [ConversationPushHandler]).
 */
val pushModule = module {
    // System notification manager
    factory<NotificationManager> {
        androidContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    // Notification channel creator (Android O+ only; no-op on older OSes)
    factory<NotificationChannelCreator> {
        createNotificationChannelCreator(
            notificationManager = get<NotificationManager>(),
            stringResolver = get<BeaconStrings>()
        )
    }

    // Notification poster backed by the NotificationManager and the channel creator.
    factory<NotificationPoster> {
        NotificationPoster(
            notificationManager = get<NotificationManager>(),
            notificationChannelsCreator = get<NotificationChannelCreator>()
        )
    }

    // Notification renderer (API-level aware)
    factory<NotificationRenderer> {
        createNotificationRenderer(
            context = androidContext(),
            beaconColors = get<BeaconColors>(),
            stringResolver = get<BeaconStrings>(),
            androidNotifications = get<NotificationPoster>()
        )
    }

    // Conversation-specific notifier
    factory {
        ConversationNotifier(
            context = androidContext(),
            notificationHelper = get<NotificationRenderer>(),
            stringResolver = get<BeaconStrings>(),
            androidNotifications = get<NotificationPoster>()
        )
    }

    // Registered as a single, so all lookups of PushSubscriptionDelegate share one
    // PushTokenRegistrar; it is bound only under the delegate type.
    single<PushSubscriptionDelegate> {
        PushTokenRegistrar(
            apiClient = get<ApiClient>(),
            datastore = get<BeaconDatastore>()
        )
    }

    // Because this is a single, the ConversationNotifier factory runs once, at first resolution,
    // and the handler keeps that instance for its lifetime.
    single { ConversationPushHandler(displayer = get<ConversationNotifier>()) }

    // The cast makes Koin register this definition under PushEventProcessor rather than
    // PushMessageRouter, so it must be requested as PushEventProcessor.
    single {
        PushMessageRouter(
            conversationHandler = get<ConversationPushHandler>(),
            chatHandler = get<ChatPushController>()
        ) as PushEventProcessor
    }
}

/**
 * Branches on SDK_INT at call time: a device on API 30 gets ReplyNotificationRenderer, while API
 * 23 falls below N (24) and gets SilentNotificationRenderer; both receive the same four
 * dependencies.
 */
internal fun createNotificationRenderer(
    context: Context,
    beaconColors: BeaconColors,
    stringResolver: BeaconStrings,
    androidNotifications: NotificationPoster
): NotificationRenderer {
    // API 24+ gets its own renderer
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        ReplyNotificationRenderer(context, beaconColors, stringResolver, androidNotifications)
    } else {
        SilentNotificationRenderer(context, beaconColors, stringResolver, androidNotifications)
    }
}

/**
 * An API 25 device gets NoOpNotificationChannelCreator, and API 26 or higher gets
 * DefaultNotificationChannelsCreator; the poster receives either one through the same interface.
 */
fun createNotificationChannelCreator(
    notificationManager: NotificationManager,
    stringResolver: BeaconStrings
): NotificationChannelCreator {
    // Notification channels exist only on API 26+
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        DefaultNotificationChannelsCreator(notificationManager, stringResolver)
    } else {
        NoOpNotificationChannelCreator()
    }
}
