/*
 * Koin definitions that wire the chat network layer. A single ChatApiService is built from the
 * shared OkHttpClient and ConverterProvider, and the RemoteChatApiClient singleton then uses it
 * together with both datastores and the attachment uploader.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import api.ConverterProvider
import app.beacon.attachments.AttachmentUploader
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatApiService
import com.melvinia.beacon.internal.data.remote.chat.MockChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.RemoteChatApiClient
import chat.ChatDatastore
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

private val chatApi = module {
    single {
        ChatApiService.Factory.create(
            get<OkHttpClient>(),
            get<ConverterProvider>()
        )
    }

    // Bound to the ChatApiClient interface, so consumers ask for that type. Koin resolves its
    // dependencies on first request, so each one must be registered in some loaded module.
    single<ChatApiClient> {
        RemoteChatApiClient(
            datastore = get<BeaconDatastore>(),
            chatApiService = get<ChatApiService>(),
            chatDatastore = get<ChatDatastore>(),
            attachmentHelper = get<AttachmentUploader>(),
        )
    }
}

fun provideChatApiModule(): Module {
    return chatApi
}

private val mockChatApi = module {
    // Alternative ChatApiClient that reads from bundled assets. androidContext() throws unless
    // Koin was started with an Android context.
    single<ChatApiClient> {
        MockChatApiClient(
            assetManager = androidContext().assets,
            parser = get<ConverterProvider>(),
        )
    }
}
