/*
 * States the home screen renders, as a sealed hierarchy, so a when over them is checked for
 * completeness. Cleared and Searching carry no data and are singletons, and Ask carries the data
 * the ask view needs. Results and Answered each split by whether the articles came from a search
 * or from suggestions. The Answered variants combine an Ask with the matching Results type, the
 * focus mode and the current tab.
 */
package app.error

import app.empty.AgentsUi
import app.ui.SearchState
import app.viewmodel.ViewState
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.ui.home.HomeTab
import com.melvinia.beacon.model.FocusMode

sealed class HomeViewState : ViewState {

    object Cleared : HomeViewState()
    object Searching : HomeViewState()

    data class Ask(
        val hasPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val agents: AgentsUi
    ) : HomeViewState()

    sealed class Results : HomeViewState() {
        data class WithSearch(
            val searchResult: SearchState
        ) : Results()
        data class WithSuggestions(val suggestions: List<ArticleUI>) : Results()
    }
    sealed class Answered : HomeViewState() {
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
