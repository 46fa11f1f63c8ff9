/*
 * Builds the Home screen state: it stores a non-blank signature, fetches config (throwing its
 * failure), refreshes customer identification, then picks one of three HomeState variants from the
 * messaging and docs flags. Each variant loader gathers only what it shows, such as article
 * suggestions, chat agent availability and whether previous conversations exist. The conversation
 * flag is written to the datastore before canShowPreviousMessages reads it back, so that order
 * matters.
 */
package app.config

import app.article.SuggestedArticlesLoader
import articles.ArticlesUiException
import app.chat.ChatAgentAvailabilityUseCase
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.ui.home.HomeTab
import com.melvinia.beacon.model.FocusMode
import app.repository.BeaconRepository
import app.ui.HomeState

/**
 * Loads Home-related data and builds [HomeState].
 */
internal class HomeDataLoader(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRepository,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase,
    private val getArticleSuggestionsUseCase: SuggestedArticlesLoader,
    private val getConfigUseCase: ConfigLoader,
) {

    suspend fun loadHome(
        signature: String,
        currentTab: HomeTab?,
        askFirst: Boolean,
    ): HomeState {
        // A blank signature leaves the stored one untouched, though the blank value is still
        // passed into the returned state.
        if (signature.isNotBlank()) datastore.signature = signature

        val config = when (val result = getConfigUseCase.fetchConfig()) {
            is ConfigLoader.ConfigResult.Success -> result.beaconConfig
            is ConfigLoader.ConfigResult.Failure -> throw result.exception
        }
        // Runs after config loads and before any of the loaders below; its result is not used
        // here.
        identifyCustomerUseCase.identify()

        // Agents are fetched only when messaging is on; otherwise an empty list flows into the Ask
        // states.
        val agents = if (config.messagingEnabled) repository.getAgents() else emptyList()
        val mode = if (askFirst) FocusMode.ASK_FIRST else config.display.focusMode
        // An explicit tab wins; otherwise the mode decides. Example: currentTab null, askFirst
        // false and a config focus mode other than ASK_FIRST give HomeTab.ANSWER.
        val tab = currentTab ?: if (mode == FocusMode.ASK_FIRST) HomeTab.ASK else HomeTab.ANSWER

        // Both features on gives AskAnswers, messaging alone gives AskOnly and docs alone gives
        // AnswersOnly; with neither, ArticlesUiException is thrown.
        return when {
            config.messagingEnabled && config.docsEnabled -> loadAskAnswers(
                signature = signature,
                currentTab = tab,
                focusMode = mode,
                chatEnabled = config.messaging.chatEnabled,
                agents = agents,
            )

            config.messagingEnabled -> loadAskOnly(
                signature = signature,
                chatEnabled = config.messaging.chatEnabled,
                agents = agents
            )

            config.docsEnabled -> loadAnswersOnly(signature)

            else -> throw ArticlesUiException()
        }
    }

    private suspend fun loadAskAnswers(
        signature: String,
        currentTab: HomeTab,
        focusMode: FocusMode,
        chatEnabled: Boolean,
        agents: List<BeaconAgent>,
    ): HomeState.AskAnswers {
        val hasAgents = loadChatAvailability(chatEnabled)
        // Must run before canShowPreviousMessages below, which reads this stored flag.
        datastore.hasPreviousConversations = hasConversations()
        return HomeState.AskAnswers(
            currentTab = currentTab,
            suggestions = loadArticles(),
            agents = agents,
            showPreviousMessages = canShowPreviousMessages(),
            chatAgentsAvailable = hasAgents,
            focusMode = focusMode,
            signature = signature,
        )
    }

    private suspend fun loadAskOnly(
        signature: String,
        chatEnabled: Boolean,
        agents: List<BeaconAgent>,
    ): HomeState.AskOnly {
        datastore.hasPreviousConversations = hasConversations()
        return HomeState.AskOnly(
            showPreviousMessages = canShowPreviousMessages(),
            chatAgentsAvailable = loadChatAvailability(chatEnabled),
            chatEnabled = chatEnabled,
            agents = agents,
            signature = signature
        )
    }

    private suspend fun loadAnswersOnly(signature: String): HomeState.AnswersOnly {
        val articles = loadArticles()
        return HomeState.AnswersOnly(
            suggestions = articles,
            signature = signature
        )
    }

    private suspend fun loadArticles(): List<ArticleUI> {
        return getArticleSuggestionsUseCase.loadSuggestions()
            .map { articleApi -> ArticleUI.fromApi(articleApi) }
    }

    /**
     * True only when the setting allows it and the last hasConversations call found at least one
     * conversation.
     */
    private fun canShowPreviousMessages(): Boolean {
        return datastore.enablePreviousMessages && datastore.hasPreviousConversations
    }

    private suspend fun hasConversations(): Boolean {
        // Users without an email are treated as having no conversations, and the repository is not
        // queried.
        return if (datastore.userHasEmail()) {
            repository.countConversations() > 0
        } else {
            false
        }
    }

    /**
     * Returns whether chat agents are available. Skips the lookup when chat is disabled.
     */
    private suspend fun loadChatAvailability(chatEnabled: Boolean): Boolean {
        return if (chatEnabled) chatAgentAvailabilityUseCase.hasAvailableAgents() else false
    }
}
