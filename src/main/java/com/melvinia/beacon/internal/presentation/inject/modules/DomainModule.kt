/*
 * Registers each screen's view model with Koin, wrapping a presenter in ReducingStateStore so that
 * every screen receives a BeaconViewModel, and provides ArticleHtmlBuilder as a factory. Each
 * get() is resolved by the type of the constructor parameter it fills, so those types must be
 * declared in a loaded module. viewModel ties each instance to the lifecycle owner that requests
 * it.
 */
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
 * All screen view models share the type BeaconViewModel, so only the string qualifier tells them
 * apart. Callers must request the same name.
 */
internal val domain = module {

    viewModel<BeaconViewModel>(
        named("custom_navigate")
    ) {
        ReducingStateStore(ScreenNavigator(get()))
    }

    viewModel<BeaconViewModel>(
        named("home")
    ) {
        // HomePresenter takes six dependencies resolved by type. A missing definition shows up
        // only when the home view model is first requested.
        ReducingStateStore(
            HomePresenter(
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        )
    }

    // The caller must pass isFromHome as the first parameter, for example with parametersOf(true).
    // Koin destructures it here, so a missing or non-Boolean value fails when the view model is
    // resolved.
    viewModel<BeaconViewModel>(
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
        )
    }

    viewModel<BeaconViewModel>(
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
        )
    }

    viewModel<BeaconViewModel>(
        named("previous_conversations")
    ) {
        ReducingStateStore(
            ConversationListPresenter(
                get(),
                get()
            )
        )
    }

    viewModel<BeaconViewModel>(
        named("conversation")
    ) {
        // The seven dependencies are still resolved by parameter type; the named arguments only
        // make clear which is which.
        ReducingStateStore(
            ConversationPresenter(
                conversationLoader = get(),
                threadsFetcher = get(),
                markThreadReadUseCase = get(),
                attachmentBodyFetcher = get(),
                conversationNotifier = get(),
                customTabsLauncher = get(),
                urlResolver = get()
            )
        )
    }

    viewModel<BeaconViewModel>(
        named("compose_reply")
    ) {
        ReducingStateStore(
            ReplyPresenter(
                get(), get(), get(), get()
            )
        )
    }

    // factory builds a new ArticleHtmlBuilder for every request, unlike the single entries in
    // dataModule, so no builder is shared between callers.
    factory<ArticleHtmlBuilder> {
        ArticleHtmlBuilder()
    }
}
