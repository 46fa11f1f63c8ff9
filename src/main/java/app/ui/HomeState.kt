/*
 * Models the home screen as three immutable variants of one sealed type, each pairing content
 * lists and flags with a signature string. Callers branch on the variant, and
 * withShowPreviousMessages changes one flag on variants that have it.
 */
package app.ui

import com.melvinia.beacon.internal.presentation.ui.home.HomeTab
import com.melvinia.beacon.model.FocusMode

sealed class HomeState {
    /**
     * Abstract, so every variant declares it as an overriding constructor property, which puts it
     * into that variant's equals and copy.
     */
    abstract val signature: String

    data class AskAnswers(
        val currentTab: HomeTab,
        val suggestions: List<*>,
        val agents: List<*>,
        val showPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val focusMode: FocusMode,
        override val signature: String,
    ) : HomeState()

    data class AskOnly(
        val showPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val chatEnabled: Boolean,
        val agents: List<*>,
        override val signature: String,
    ) : HomeState()

    data class AnswersOnly(
        val suggestions: List<*>,
        override val signature: String,
    ) : HomeState()

    /**
     * Returns a copy with the show-previous-messages flag replaced; [AnswersOnly] is returned unchanged.
     */
    fun withShowPreviousMessages(show: Boolean): HomeState = when (val s = this) {
        is AskAnswers -> s.copy(showPreviousMessages = show)
        is AskOnly -> s.copy(showPreviousMessages = show)
        is AnswersOnly -> this
    }
}
