/*
 * A Koin module that registers the chat's local storage and repositories as singletons. The Room
 * database is the single source of every DAO. ChatRepository and ChatEventRepository share the
 * same UserRepository, ChatDatastore and mapper instances. ChatEventMapper and ChatApiClient are
 * not declared here, so another loaded module must provide them, or the get calls fail when a
 * repository is first created.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.ChatDatastore
import chat.ChatEventMapper
import chat.ChatEventRepository
import chat.ChatIdGenerator
import chat.ChatRepository
import chat.SharedPrefsChatDatastore
import chat.UserRepository
import com.melvinia.beacon.internal.data.local.db.AttachmentDao
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDAO
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDao
import com.melvinia.beacon.internal.data.local.db.UserDao
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The chat's local data: the Room database and its DAOs, the chat datastore, and the
 * repositories over them.
 */
val chatData = module {
    // A single is built on first request, so the database opens when something first asks for it
    // or for one of its DAOs.
    single { ChatDatabase.getInstance(androidContext()) }
    single { get<ChatDatabase>().chatEventDao() }
    single { get<ChatDatabase>().userDao() }
    single { get<ChatDatabase>().chatEnvelopeDao() }
    single { get<ChatDatabase>().attachmentDao() }
    single { get<ChatDatabase>().unfurledMediaDao() }

    // The datastore is bound to the ChatDatastore type, so get<ChatDatastore>() resolves it and
    // get<SharedPrefsChatDatastore>() would not.
    single<ChatDatastore> { SharedPrefsChatDatastore(androidContext()) }
    single { ChatIdGenerator() }

    single {
        UserRepository(
            userDao = get<UserDao>(),
            mapper = get<ChatEventMapper>()
        )
    }
    single {
        ChatRepository(
            chatApiClient = get<ChatApiClient>(),
            chatDatastore = get<ChatDatastore>(),
            chatDao = get<ChatEnvelopeDAO>(),
            userRepo = get<UserRepository>(),
            mapper = get<ChatEventMapper>()
        )
    }
    single {
        ChatEventRepository(
            apiClient = get<ChatApiClient>(),
            datastore = get<ChatDatastore>(),
            eventDao = get<ChatEventDao>(),
            attachmentDao = get<AttachmentDao>(),
            unfurledMediaDao = get<UnfurledMediaDao>(),
            userRepository = get<UserRepository>(),
            mapper = get<ChatEventMapper>()
        )
    }
}
