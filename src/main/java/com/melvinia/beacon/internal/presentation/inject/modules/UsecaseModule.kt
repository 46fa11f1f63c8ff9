/*
 * Registers the app's use cases and loaders with Koin so that screens and other components can
 * obtain them by type. Each definition is a factory, so every request builds a new instance, and
 * its constructor arguments are resolved from the container at that moment. Because resolution
 * happens on request, the order of definitions here does not matter. Any type requested with get()
 * that has no definition in a loaded module fails only when it is first resolved.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import app.article.ArticleDetailsFetcher
import app.article.ArticleFeedbackSubmitter
import app.article.ArticleSearcher
import app.article.SuggestedArticlesLoader
import attachment.AttachmentDownloader
import attachment.SaveUploadedAttachments
import attachment.UriAttachmentMapper
import app.chat.ChatLimitPolicy
import app.config.ConfigLoader
import app.config.HomeDataLoader
import app.config.IdentifyCustomerUseCase
import app.chat.ChatAgentAvailabilityUseCase
import conversation.ConversationDraftLoader
import app.messaging.UploadAttachmentsUseCase
import app.messaging.ConversationThreadsFetcher
import app.messaging.ConversationsPageLoader
import app.messaging.CreateConversationUseCase
import app.messaging.MarkThreadReadUseCase
import app.messaging.SendMessageUseCase as SendReplyUseCase
import app.messaging.SetVisitorEmailUseCase
import app.article.links.UrlResolver
import app.form.ConversationLoader
import app.form.MessageFormUseCase
import app.form.SaveFormDraftUseCase
import app.form.SendMessageUseCase
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import beacon.screen.BeaconScreenRouter

val useCasesModule: Module = module {
    factory { ConfigLoader(get()) }
    // The five get() calls are positional, so each one takes its type from the constructor
    // parameter in the same position.
    factory { BeaconScreenRouter(get(), get(), get(), get(), get()) }
    factory {
        SuggestedArticlesLoader(
            datastore = get(),
            repository = get(),
            suggestionConverter = get(),
        )
    }
    // The use-case arguments are matched by their declared types, so those types need their own
    // definitions, such as the ones in this module.
    factory {
        HomeDataLoader(
            datastore = get(),
            repository = get(),
            identifyCustomerUseCase = get(),
            chatAgentAvailabilityUseCase = get(),
            getArticleSuggestionsUseCase = get(),
            getConfigUseCase = get(),
        )
    }

    factory {
        ArticleSearcher(
            repository = get(),
            tracker = get(),
        )
    }
    factory {
        MessageFormUseCase(
            datastore = get(),
            repository = get(),
            resolveUrisToAttachmentUseCase = get(),
        )
    }
    factory { SendMessageUseCase(get(), get(), get(), get()) }
    factory { SaveFormDraftUseCase(get()) }
    factory {
        CreateConversationUseCase(
            apiClient = get(),
            pushSubscriptionDelegate = get(),
            datastore = get(),
            tracker = get(),
            identifyCustomerUseCase = get(),
        )
    }
    factory { UploadAttachmentsUseCase(get()) }
    // androidContext() throws unless Koin was started with an Android context.
    factory { UriAttachmentMapper(androidContext()) }
    factory { SendReplyUseCase(get(), get(), get(), get(), get(), get()) }
    factory { SaveUploadedAttachments(get(), get()) }
    factory { AttachmentDownloader(get(), get(), get(), get()) }
    factory { ConversationsPageLoader(get()) }
    // The named arguments must match the constructor's parameter names, or the module will not
    // compile.
    factory {
        ConversationLoader(
            dataStore = get(),
            getConversationsUseCase = get(),
        )
    }
    // The conversation screen's loader (one conversation and its draft), not the list's above.
    factory { app.messaging.ConversationLoader(get(), get()) }
    factory {
        SetVisitorEmailUseCase(
            dataStore = get(),
            showPreviousMessagesUseCase = get(),
        )
    }
    factory {
        IdentifyCustomerUseCase(
            datastore = get(),
            apiClient = get(),
        )
    }
    factory { ArticleDetailsFetcher(repository = get(), tracker = get()) }
    factory { ArticleFeedbackSubmitter(repository = get()) }
    factory {
        ConversationDraftLoader(
            datastore = get(),
            draftStore = get(),
        )
    }
    factory { ChatAgentAvailabilityUseCase(get(), get()) }
    factory { ConversationThreadsFetcher(repository = get()) }
    factory { MarkThreadReadUseCase(repository = get()) }
    factory { app.messaging.ConversationNotifier(get()) }
    factory { attachment.AttachmentBodyFetcher(get(), get()) }
    // This class takes no dependencies, but it is still a factory, so each caller gets its own
    // instance.
    factory { ChatLimitPolicy() }
    // URL resolver depends only on the docs URL rewriter.
    factory { UrlResolver(embeddedUrlParser = get()) }
}
