/*
 * Actions arrive through reduce, which either updates a field, emits an event or launches a
 * coroutine on a supervisor scope bound to the main dispatcher. Blocking work (the active-chat
 * check, home loading, article search) moves to the io context with withContext, and results come
 * back to main before setState or emitEvent. The fields home, currentTab and searchJob are shared
 * between these coroutines: home restores the screen after a cleared search, currentTab feeds home
 * loads and search merges, and searchJob lets a new search or a clear cancel the one in flight.
 * Uncaught failures in launched coroutines reach the logging handler, which posts a Failure state.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import app.article.ArticleSearcher
import app.article.links.UrlResolver
import app.beacon.attachments.CustomTabsLauncher
import app.chat.session.ChatStateHolder
import app.config.HomeDataLoader
import app.empty.AgentsUi
import app.empty.toAgentsUi
import app.error.HomeIntent
import app.error.HomeViewState
import app.ui.HomeState
import app.ui.SearchState
import app.viewmodel.Action
import app.viewmodel.BaseViewModel
import app.viewmodel.ViewState
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.common.coroutines.DispatcherProvider
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The home screen's reducer: loads the home data (suggestions, agents, tabs), runs the docs search
 * page by page and turns HomeDataLoader's [HomeState] into the states the screen renders.
 */
internal class HomePresenter(
    private val articleSearcher: ArticleSearcher,
    private val homeDataLoader: HomeDataLoader,
    private val chatStateHolder: ChatStateHolder,
    private val urlResolver: UrlResolver,
    private val customTabsLauncher: CustomTabsLauncher,
    dispatcherProvider: DispatcherProvider
) : BaseViewModel() {
    /**
     * Installed in the scope below, so an exception escaping a launched block is logged and posted
     * instead of crashing; coroutine cancellation is not passed to it.
     */
    val handler: CoroutineExceptionHandler = LoggingExceptionHandler(
        this
    )
    val backgroundContext: CoroutineContext = dispatcherProvider.io
    val mainContext: CoroutineContext = dispatcherProvider.main
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, so a crashed search
     * does not stop later home loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + mainContext + handler)

    /**
     * The last home data loaded, so a cleared search shows its suggestions again.
     */
    private var home: HomeState? = null
    /**
     * Tab last reported by the screen or by an AskAnswers load; reduce passes it to home loads,
     * and it wins over the state's own tab when search results are merged.
     */
    private var currentTab: HomeTab? = null
    /**
     * Latest search coroutine, kept so a new first page or a clear can cancel it; later pages
     * overwrite it without cancelling the previous job.
     */
    private var searchJob: Job? = null

    /**
     * All coroutines of this class start here, so each gets the shared handler and the main
     * dispatcher.
     */
    private fun launch(block: suspend CoroutineScope.() -> Unit) = scope.launch(block = block)

    override fun reduce(action: Action, viewState: ViewState) {
        when (action) {
            is HomeIntent.GetBeacon ->
                showTab(action.signature, true, currentTab, action.askTabSelectedOverride)
            is HomeIntent.OpenToSearch -> launch {
                // The search runs only after loadHome has put the home state on screen, because
                // publishSearch merges into currentState; with an active chat loadHome returns
                // false and no search starts.
                if (loadHome(action.signature, true, currentTab, false)) runSearch(action.searchTerm)
            }
            is HomeIntent.OnSendMessageResult ->
                showTab(action.signature, false, currentTab, false)
            is HomeIntent.TabChange -> currentTab = action.homeTab
            is HomeIntent.DoSearch -> loadSearchPage(action.query, action.page)
            is HomeIntent.ClearSearchResults -> {
                // Cancelled first so a late search result cannot overwrite the restored home; if
                // no home was loaded yet, the state is left as it is.
                searchJob?.cancel()
                home?.let { setState(it.toViewState()) }
            }
            is HomeIntent.OpenArticle -> emitEvent(HomeActions.OpenArticle(action.articleId))
            is HomeIntent.OpenArticleLink -> openLink(action.url)
            is HomeIntent.ArticlesClosed ->
                action.destinationHomeTab?.let { emitEvent(HomeActions.SelectTab(it)) }
        }
    }

    /**
     * Fire-and-forget wrapper around loadHome for callers outside a coroutine; the Boolean result
     * is dropped.
     */
    fun showTab(
        signature: String,
        showLoading: Boolean,
        homeTab: HomeTab?,
        askTabSelectedOverride: Boolean
    ) {
        launch {
            loadHome(signature, showLoading, homeTab, askTabSelectedOverride)
        }
    }

    /**
     * An active chat goes straight back to the chat; otherwise the home data is loaded and shown.
     * True when the home screen was shown.
     */
    private suspend fun loadHome(
        signature: String,
        showLoading: Boolean,
        homeTab: HomeTab?,
        askTabSelectedOverride: Boolean
    ): Boolean {
        // OnSendMessageResult passes false, so the current screen stays visible while the home
        // reloads.
        if (showLoading) {
            // Loading is set before the background work starts.
            setState(ViewState.LoadingEvent)
        }
        // A null from either branch sends the user to the chat, so one value carries both
        // outcomes.
        val loaded = withContext(backgroundContext) {
            if (chatStateHolder.isActive()) {
                null
            } else {
                homeDataLoader.loadHome(signature, homeTab, askTabSelectedOverride)
            }
        }
        if (loaded == null) {
            emitEvent(HomeActions.OpenChat)
            return false
        }
        // Stored for ClearSearchResults; only AskAnswers carries a tab, which then replaces
        // currentTab.
        home = loaded
        if (loaded is HomeState.AskAnswers) currentTab = loaded.currentTab
        setState(loaded.toViewState())
        return true
    }

    fun runSearch(searchTerm: String) {
        loadSearchPage(
            searchTerm,
            1
        )
    }

    /**
     * Page 1 means a new query: the previous search is cancelled and Loading is shown at once.
     * Later pages show nothing until they arrive, so DoSearch("x", 2) leaves the page-1 job
     * running.
     */
    private fun loadSearchPage(query: String, page: Int) {
        if (page == 1) {
            searchJob?.cancel()
            publishSearch(SearchState.Loading(query))
        }
        searchJob = launch {
            // IOException becomes Offline; any other exception becomes Error(query).
            val result = try {
                withContext(backgroundContext) { articleSearcher.searchArticles(query, page) }
            } catch (e: IOException) {
                Timber.e(e, "Search failed")
                SearchState.Offline
            } catch (e: Exception) {
                // A search cancelled through searchJob is rethrown here, so it ends quietly
                // instead of showing Error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "Search failed")
                SearchState.Error(query)
            }
            // Runs on main after withContext returns, so the state is set on the main dispatcher.
            publishSearch(result)
        }
    }

    /**
     * Shows a search state inside the home state on screen: with the Ask data when both pages are
     * shown, on its own on a single Answers page.
     */
    private fun publishSearch(searchState: SearchState) {
        val results = HomeViewState.Results.WithSearch(searchState)
        // On a two-page WithSuggestions screen, Loading("x") gives WithSearch that keeps ask and
        // focusMode and uses currentTab when set. An existing WithSearch swaps only its answer.
        // Any other state, such as Cleared, is replaced by the bare results.
        when (val state = currentState) {
            is HomeViewState.Answered.WithSuggestions -> setState(
                HomeViewState.Answered.WithSearch(state.ask, results, state.focusMode, currentTab ?: state.currentTab)
            )
            is HomeViewState.Answered.WithSearch -> setState(state.copy(answer = results))
            else -> setState(results)
        }
    }

    private fun openLink(url: String) {
        // Article links become an OpenArticle event, external links open in a custom tab, and
        // unresolved ones are only logged.
        when (val resolved = urlResolver.parseUrl(url, emptyMap())) {
            is UrlResolver.ResolvedUrl.LoadArticle -> emitEvent(HomeActions.OpenArticle(resolved.articleId))
            is UrlResolver.ResolvedUrl.LoadExternalLink -> customTabsLauncher.launch(resolved.url)
            is UrlResolver.ResolvedUrl.Unresolved -> Timber.w("Can't open link $url")
        }
    }

    /**
     * Suggestions keep only ArticleUI items; AskAnswers gives both pages, and AnswersOnly gives
     * the answers page alone.
     */
    private fun HomeState.toViewState(): ViewState = when (this) {
        is HomeState.AskAnswers -> HomeViewState.Answered.WithSuggestions(
            ask = HomeViewState.Ask(showPreviousMessages, chatAgentsAvailable, agents.toAgents()),
            answer = HomeViewState.Results.WithSuggestions(suggestions.filterIsInstance<ArticleUI>()),
            focusMode = focusMode,
            currentTab = currentTab
        )
        // With chat off and no previous messages, the only way to ask is the message form.
        is HomeState.AskOnly -> if (!chatEnabled && !showPreviousMessages) {
            // chatEnabled false with showPreviousMessages false gives Cleared; if either is true,
            // the result is Ask.
            HomeViewState.Cleared
        } else {
            HomeViewState.Ask(showPreviousMessages, chatAgentsAvailable, agents.toAgents())
        }
        is HomeState.AnswersOnly ->
            HomeViewState.Results.WithSuggestions(suggestions.filterIsInstance<ArticleUI>())
    }

    /**
     * The list is untyped here; only BeaconAgent entries are kept before conversion.
     */
    private fun List<*>.toAgents(): AgentsUi = filterIsInstance<BeaconAgent>().toAgentsUi()

    /**
     * Registered under the CoroutineExceptionHandler key, so the scope uses it for uncaught
     * exceptions; it keeps the presenter to post the failure.
     */
    private class LoggingExceptionHandler(private val presenter: HomePresenter) : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ), CoroutineExceptionHandler {
        /**
         * Failures are logged and also posted as ViewState.Failure.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(
                exception,
                "CoroutineExceptionHandler caught: $exception"
            )
            // Each uncaught failure replaces the screen state with a Failure that carries the
            // exception.
            presenter.postState(
                ViewState.Failure(
                    exception
                )
            )
        }
    }
}
