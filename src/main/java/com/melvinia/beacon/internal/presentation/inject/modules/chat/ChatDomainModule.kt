/*
 * Registers, in a Koin module, how to build the chat use cases and the chat screen's view model.
 * Each use case is declared with factory, so every get() builds a fresh object, and any
 * constructor argument that is itself declared here is built fresh as well. Resolving the view
 * model therefore builds a whole tree at once: ChatReducer pulls StartChatUseCase, InitChat and
 * the other senders, and those pull their own dependencies from this module. Objects in that tree
 * share state only through what get() returns for types such as ChatStateHolder,
 * ChatEventRepository and BeaconDatastore, whose scope this module does not set. Koin resolves
 * each definition when get() runs, so the order of declarations here does not matter.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import beacon.api.ApiClient
import attachment.AttachmentDownloader
import app.beacon.attachments.AttachmentUploader
import app.beacon.attachments.BeaconStrings
import app.repository.BeaconRepository
import chat.ChatEventRepository
import chat.ChatDatastore
import chat.ChatEventMapper
import chat.ChatIdGenerator
import chat.ChatRepository
import chat.UserRepository
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.presentation.ui.chat.ChatReducer
import com.melvinia.common.mvi.MviCoroutineConfig
import com.melvinia.common.mvi.MviViewModel
import app.config.IdentifyCustomerUseCase
import app.chat.AttachmentSender
import app.chat.ChatAgentAvailabilityUseCase
import app.chat.ChatDataResetter
import app.chat.ChatEnder
import app.chat.UploadEventsPostChatCreationUseCase
import app.chat.ChatLimitPolicy
import app.chat.ChatMessageSender
import app.chat.ChatNotificationHandler
import app.chat.ChatRater
import app.chat.ChatStarter
import app.chat.ChatUserUpdater
import app.chat.GetChatTokenUseCase
import app.chat.HelpBotTypingEventHandler
import app.chat.InitChat
import app.chat.InitChatFromCache
import app.chat.InitChatFromRemote
import app.chat.StartChatUseCase
import app.chat.SubmitEmailUseCase
import app.chat.SystemMessagePoster
import app.chat.TypingIndicatorSender
import app.chat.UserEventSyncer
import notification.PushSubscriptionDelegate
import app.notifications.ChatNotifier
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.chat.session.ChatEventSender
import app.chat.session.ChatStateHolder
import sync.MessageAddedHandler
import sync.AgentTypingUseCase
import sync.MessageUpdatedHandler
import app.timeline.TimelineCache

/**
 * Serves both as the Koin qualifier of the chat view model and as the prefix handed to
 * ChatReducer. Renaming it changes both, and any lookup must pass named(CHAT_SCREEN) to find
 * this view model.
 */
const val CHAT_SCREEN: String = "CHAT_SCREEN"

/**
 * Every get() below must find a definition in some module loaded together with this one; otherwise
 * Koin throws when the object is first resolved, not when the module loads.
 */
val chatDomain = module {
    // StartChatUseCase also resolves this type, so the copy it holds is a separate instance from
    // any other get<ChatAgentAvailabilityUseCase>().
    factory {
        ChatAgentAvailabilityUseCase(
            datastore = get<BeaconDatastore>(),
            chatApiClient = get<ChatApiClient>()
        )
    }
    // Each resolution builds five more objects from this module:
    // UploadEventsPostChatCreationUseCase, GetChatTokenUseCase, ChatStarter,
    // ChatAgentAvailabilityUseCase and, through them, their own dependencies. The parameter
    // sendChatToServerUseCase receives a ChatStarter, and tracker receives a TimelineCache.
    factory {
        StartChatUseCase(
            datastore = get<BeaconDatastore>(),
            chatDatastore = get<ChatDatastore>(),
            chatState = get<ChatStateHolder>(),
            chatRepository = get<ChatRepository>(),
            uploadEventsPostChatCreationUseCase = get<UploadEventsPostChatCreationUseCase>(),
            tracker = get<TimelineCache>(),
            pushSubscriptionDelegate = get<PushSubscriptionDelegate>(),
            identifyCustomerUseCase = get<IdentifyCustomerUseCase>(),
            getChatTokenUseCase = get<GetChatTokenUseCase>(),
            sendChatToServerUseCase = get<ChatStarter>(),
            chatAgentAvailabilityUseCase = get<ChatAgentAvailabilityUseCase>()
        )
    }
    // Resolving this builds a ChatUserUpdater, which in turn builds its own SystemMessagePoster.
    factory {
        InitChatFromRemote(
            datastore = get<BeaconDatastore>(),
            chatState = get<ChatStateHolder>(),
            chatRepository = get<ChatRepository>(),
            eventRepository = get<ChatEventRepository>(),
            chatEventSynchronizerService = get<ChatEventSynchronizerService>(),
            mapper = get<ChatEventMapper>(),
            chatUserUpdater = get<ChatUserUpdater>(),
            chatErrorHandler = get<ChatErrorHandler>(),
            beaconRepository = get<BeaconRepository>()
        )
    }
    factory {
        InitChatFromCache(
            datastore = get<BeaconDatastore>(),
            chatState = get<ChatStateHolder>(),
            chatRepository = get<ChatRepository>(),
            mapper = get<ChatEventMapper>(),
            beaconRepository = get<BeaconRepository>()
        )
    }
    // One get<InitChat>() creates InitChatFromCache, InitChatFromRemote, ChatUserUpdater and
    // SystemMessagePoster, all new. None of them is shared with the SystemMessagePoster the
    // reducer receives.
    factory {
        InitChat(
            initChatFromCache = get<InitChatFromCache>(),
            initChatFromRemote = get<InitChatFromRemote>()
        )
    }
    // The attachmentHelper parameter receives an AttachmentUploader, the same type ChatReducer
    // receives under that parameter name. Whether the two are one object depends on how
    // AttachmentUploader is declared.
    factory {
        ChatDataResetter(
            chatDatastore = get<ChatDatastore>(),
            chatDatabase = get<ChatDatabase>(),
            attachmentHelper = get<AttachmentUploader>()
        )
    }
    factory {
        UploadEventsPostChatCreationUseCase(
            chatEventRepository = get<ChatEventRepository>(),
            chatUserRepository = get<UserRepository>(),
            mapper = get<ChatEventMapper>()
        )
    }
    // SubmitEmailUseCase and ChatReducer each get their own ChatMessageSender built from here.
    // The two never share an instance.
    factory {
        ChatMessageSender(
            chatIdGenerator = get<ChatIdGenerator>(),
            chatDatastore = get<ChatDatastore>(),
            chatEventRepository = get<ChatEventRepository>(),
            chatRepository = get<ChatRepository>(),
            chatErrorHandler = get<ChatErrorHandler>()
        )
    }
    // Takes the same dependencies as ChatMessageSender except ChatDatastore.
    factory {
        AttachmentSender(
            chatIdGenerator = get<ChatIdGenerator>(),
            chatEventRepository = get<ChatEventRepository>(),
            chatRepository = get<ChatRepository>(),
            chatErrorHandler = get<ChatErrorHandler>()
        )
    }
    // ChatUserUpdater and ChatReducer each receive a separate SystemMessagePoster.
    factory {
        SystemMessagePoster(
            chatIdGenerator = get<ChatIdGenerator>(),
            chatEventRepository = get<ChatEventRepository>()
        )
    }
    factory {
        ChatEnder(
            chatState = get<ChatStateHolder>(),
            chatApiClient = get<ChatApiClient>(),
        )
    }
    factory {
        UserEventSyncer(
            chatRepository = get<ChatRepository>(),
            eventRepository = get<ChatEventRepository>(),
            chatErrorHandler = get<ChatErrorHandler>()
        )
    }
    factory {
        AgentTypingUseCase(
            eventRepository = get<ChatEventRepository>(),
            chatRepository = get<ChatRepository>(),
            mapper = get<ChatEventMapper>()
        )
    }
    factory {
        MessageAddedHandler(
            eventRepository = get<ChatEventRepository>(),
            chatApiClient = get<ChatApiClient>()
        )
    }
    factory {
        MessageUpdatedHandler(eventRepository = get<ChatEventRepository>())
    }
    factory {
        TypingIndicatorSender(
            chatRepository = get<ChatRepository>(),
            pusherService = get<PusherService>()
        )
    }
    factory {
        HelpBotTypingEventHandler(chatEventRepository = get<ChatEventRepository>())
    }
    factory {
        SubmitEmailUseCase(
            beaconDatastore = get<BeaconDatastore>(),
            sendChatMessageUseCase = get<ChatMessageSender>()
        )
    }
    factory {
        GetChatTokenUseCase(
            beaconApiClient = get<ApiClient>(),
            beaconDatastore = get<BeaconDatastore>()
        )
    }
    factory {
        ChatStarter(
            chatApiClient = get<ChatApiClient>(),
            chatIdGenerator = get<ChatIdGenerator>(),
            eventRepository = get<ChatEventRepository>(),
            beaconDatastore = get<BeaconDatastore>()
        )
    }
    // The parameter saveLineItemUseCase receives a SystemMessagePoster, and stringResolver
    // receives BeaconStrings, matching the parameter names ChatReducer uses for those same types.
    factory {
        ChatUserUpdater(
            chatState = get<ChatStateHolder>(),
            chatRepository = get<ChatRepository>(),
            stringResolver = get<BeaconStrings>(),
            saveLineItemUseCase = get<SystemMessagePoster>()
        )
    }
    // The parameter chatNotificationDisplayer receives a ChatNotifier. ChatReducer holds the
    // result as clearChatNotificationUseCase.
    factory {
        ChatNotificationHandler(
            chatDatastore = get<ChatDatastore>(),
            chatNotificationDisplayer = get<ChatNotifier>()
        )
    }
    factory {
        ChatRater(chatApiClient = get<ChatApiClient>())
    }
    // Has no constructor arguments, yet it is still a factory, so each get() returns a new
    // ChatLimitPolicy. ChatReducer receives it as checkMaxAttachmentsUseCase.
    factory { ChatLimitPolicy() }

    // Koin's viewModel definition hands back the instance already stored for the requesting
    // ViewModelStore owner. The reducer and the dependency tree built for it therefore live as
    // long as that view model, not as long as each get().
    viewModel(
        named(CHAT_SCREEN)
    ) {
        // The reducer takes 24 arguments, 23 of them through get(); the only literal is
        // reducerName. Parameter names differ from the types they receive, for example helpBot
        // gets a ChatEventSender, createChatUseCase a StartChatUseCase, initChatUseCase an
        // InitChat and removeChatDataUseCase a ChatDataResetter. A missing definition for any of
        // these makes the whole view model fail to resolve.
        MviViewModel(
            ChatReducer(
                coroutineConfig = get<MviCoroutineConfig>(),
                reducerName = CHAT_SCREEN,
                chatState = get<ChatStateHolder>(),
                beaconDatastore = get<BeaconDatastore>(),
                helpBot = get<ChatEventSender>(),
                chatEventRepository = get<ChatEventRepository>(),
                mapper = get<ChatEventMapper>(),
                chatEventSynchronizerService = get<ChatEventSynchronizerService>(),
                createChatUseCase = get<StartChatUseCase>(),
                initChatUseCase = get<InitChat>(),
                sendChatMessageUseCase = get<ChatMessageSender>(),
                sendAttachmentUseCase = get<AttachmentSender>(),
                removeChatDataUseCase = get<ChatDataResetter>(),
                userEndsChatUseCase = get<ChatEnder>(),
                customerTypingUseCase = get<TypingIndicatorSender>(),
                helpBotTypingUseCase = get<HelpBotTypingEventHandler>(),
                chatValidateEmailUseCase = get<SubmitEmailUseCase>(),
                chatErrorHandler = get<ChatErrorHandler>(),
                attachmentHelper = get<AttachmentUploader>(),
                downloadAttachmentUseCase = get<AttachmentDownloader>(),
                checkMaxAttachmentsUseCase = get<ChatLimitPolicy>(),
                clearChatNotificationUseCase = get<ChatNotificationHandler>(),
                saveLineItemUseCase = get<SystemMessagePoster>(),
                stringResolver = get<BeaconStrings>()
            )
        )
    }
}
