package com.melvinia.beacon.internal.presentation.inject.modules

import app.articles.ArticleHtmlBuilder
import com.melvinia.beacon.internal.presentation.ui.article.ArticlePresenter
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationPresenter
import com.melvinia.beacon.internal.presentation.ui.home.HomePresenter
import com.melvinia.beacon.internal.presentation.ui.message.MessagePresenter
import com.melvinia.beacon.internal.presentation.ui.navigate.ScreenNavigator
import com.melvinia.beacon.internal.presentation.ui.reply.ReplyPresenter
import conversations.ConversationListPresenter
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.viewmodel.BeaconViewModel
import app.viewmodel.ReducingStateStore

/**
 * All screen view models share the type BeaconViewModel, and Koin looks definitions up by the
 * erased class, so only the string qualifier tells them apart. Callers must request the same name
 * and the matching Event/State pair.
 */
internal val domain = module {

    viewModel<BeaconViewModel<ReducingEvent, ReducingState>>(
        named("custom_navigate")
    ) {
        // Generic arguments are erased, so this cast is not checked at runtime. The Event/State
        // pair must match the events and state of the wrapped presenter.
        ReducingStateStore(ScreenNavigator(get())) as BeaconViewModel<ReducingEvent, ReducingState>
    }

    viewModel<BeaconViewModel<HomePresenter.Event, HomePresenter.State>>(
        named("home")
    ) {
        ReducingStateStore(
            HomePresenter(
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        ) as BeaconViewModel<HomePresenter.Event, HomePresenter.State>
    }

    // isFromHome is taken from the parameters passed at lookup (parametersOf). Requesting this
    // view model without a Boolean first parameter fails to resolve.
    viewModel<BeaconViewModel<MessagePresenter.Event, MessagePresenter.State>>(
        named("message")
    ) { (isFromHome: Boolean) ->
        ReducingStateStore(
            MessagePresenter(
                isFromHome,
                get(),
                get(),
                get(),
                get(),
                get()
            )
        ) as BeaconViewModel<MessagePresenter.Event, MessagePresenter.State>
    }

    viewModel<BeaconViewModel<ArticlePresenter.Event, ArticlePresenter.State>>(
        named("article")
    ) {
        ReducingStateStore(
            ArticlePresenter(
                get(),
                get(),
                get(),
                get(),
                get()
            )
        ) as BeaconViewModel<ArticlePresenter.Event, ArticlePresenter.State>
    }

    // The qualifier is "previous_conversations", not the presenter's name. Lookups must use this
    // exact string.
    viewModel<BeaconViewModel<ConversationListPresenter.Event, ConversationListPresenter.State>>(
        named("previous_conversations")
    ) {
        ReducingStateStore(
            ConversationListPresenter(
                get(),
                get()
            )
        ) as BeaconViewModel<ConversationListPresenter.Event, ConversationListPresenter.State>
    }

    viewModel<BeaconViewModel<ConversationPresenter.Event, ConversationPresenter.State>>(
        named("conversation")
    ) {
        ReducingStateStore(
            ConversationPresenter(
                conversationLoader = get(),
                threadsFetcher = get(),
                requestUseCase = get(),
                attachmentBodyFetcher = get(),
                conversationNotifier = get(),
                customTabsLauncher = get(),
                urlResolver = get()
            )
        ) as BeaconViewModel<ConversationPresenter.Event, ConversationPresenter.State>
    }

    viewModel<BeaconViewModel<ReplyPresenter.Event, ReplyPresenter.State>>(
        named("compose_reply")
    ) {
        ReducingStateStore(
            ReplyPresenter(
                get(), get(), get(), get()
            )
        ) as BeaconViewModel<ReplyPresenter.Event, ReplyPresenter.State>
    }

    // A factory, so each injection gets a new builder, unlike the singles in the data module.
    factory<ArticleHtmlBuilder> {
        ArticleHtmlBuilder()
    }
}
