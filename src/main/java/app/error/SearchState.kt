package app.error

import app.empty.AgentsUi
import app.viewmodel.ViewState
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.ui.home.HomeTab
import com.melvinia.beacon.model.FocusMode

sealed class SearchState : ViewState {

    object Cleared : SearchState()
    object Searching : SearchState()

    data class Ask(
        val hasPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val agents: AgentsUi
    ) : SearchState()

    sealed class Results : SearchState() {
        /**
         * Fully qualified because this file's own SearchState shadows the imported name.
         */
        data class WithSearch(
            val searchResult: app.ui.SearchState
        ) : Results()
        data class WithSuggestions(val suggestions: List<ArticleUI>) : Results()
    }
    sealed class Answered : SearchState() {
        /**
         * Nests the full Ask state with its Results, so the ask data stays reachable once an
         * answer is shown.
         */
        data class WithSearch(
            val ask: Ask,
            val answer: Results.WithSearch,
            val focusMode: FocusMode,
            val currentTab: HomeTab
        ) :
            Answered()

        /**
         * Mirrors WithSearch but holds suggestion results instead of a search result.
         */
        data class WithSuggestions(
            val ask: Ask,
            val answer: Results.WithSuggestions,
            val focusMode: FocusMode,
            val currentTab: HomeTab
        ) :
            Answered()
    }
}
