/*
 * Runs the beacon home screen. It sends user actions as intents to a view model looked up under
 * the "home" qualifier, and redraws itself from the states and one-off events that come back
 * through renderState and handleEvent. The layout switches between a loading view, an error view,
 * and an app bar with a view pager. The pager is shown either with answer and ask tabs or as a
 * single titled page. The firstRun flag is saved across recreation and cleared after the first
 * content render, so fade-ins play only once. Article, message and chat screens are started for a
 * result, and onActivityResult turns their results back into view-model intents.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import app.empty.AgentsUi
import app.articles.ui.Analytics
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import app.beacon.attachments.BaseConversationActivity
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.internal.domain.model.ArticleDocUI
import com.melvinia.beacon.internal.domain.model.ArticleLinkUI
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.model.FocusMode
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import app.beacon.binding.HomeActivityBinding
import app.ui.extensions.animateFadeIn
import app.ui.extensions.applyBackgroundColor
import app.ui.extensions.applyTabColors
import app.ui.extensions.applyTextColor
import app.ui.extensions.getStringExtraOrEmpty
import app.ui.extensions.hideKeyboard
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.tint
import app.error.HomeIntent
import app.error.HomeViewState
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.ui.SearchState
import app.viewmodel.ViewEvent
import app.viewmodel.BeaconViewModel
import app.viewmodel.ViewState
import kotlin.LazyThreadSafetyMode

internal class HomeActivity : BaseConversationActivity() {

    /**
     * Inflated on first access, which happens in onCreate on the main thread, so no lazy locking
     * is used.
     */
    private val binding: HomeActivityBinding by lazy(LazyThreadSafetyMode.NONE) {
        HomeActivityBinding.inflate(layoutInflater)
    }

    /**
     * Resolved through Koin by the "home" qualifier; it only starts talking to this screen after
     * attach is called at the end of onCreate.
     */
    override val viewModel: BeaconViewModel by viewModel(named("home"))

    /**
     * Read from the launching intent on every access. createIntent adds this extra only for a
     * non-null signature, so start leaves it out.
     */
    private val signature: String
        get() = intent.getStringExtraOrEmpty(BeaconActivity.KEY_SIGNATURE)

    /**
     * Passed down to the answers view, the ask chooser and the fade-in checks so that entrance
     * animations run only for the first content render.
     */
    private var firstRun = true
    /**
     * Tab to come back to. It is set from saved state and from the visible tabs after a
     * send-message result, and it is reset to null when a search is closed.
     */
    private var currentTab: HomeTab? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initBase()

        // Only a fresh launch asks for data here; on recreation the saved first-run flag and tab
        // index are restored instead. A missing tab index falls back to -1.
        if (savedInstanceState == null) {
            loadInitialScreen()
        } else {
            firstRun = savedInstanceState.getBoolean(EXTRA_IS_FIRST_RUN, true)
            currentTab = HomeTab.fromPosition(savedInstanceState.getInt(EXTRA_CURRENT_TAB, NAV_TAB_INVALID))
        }

        setupListeners()
        applyTheme()

        // Attached after listeners and colours are in place, so any render it triggers works on a
        // fully set-up layout.
        viewModel.attach(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(EXTRA_IS_FIRST_RUN, firstRun)
        // TabLayout reports -1 here when no tab is selected, which is the case in single-page
        // mode.
        outState.putInt(EXTRA_CURRENT_TAB, binding.homeTabs.selectedTabPosition)
        super.onSaveInstanceState(outState)
    }

    override fun refreshTabTitles() {
        // Tab positions match HomeTab ordinals. The safe calls skip titles when the tabs have not
        // been set up.
        binding.homeTabs.getTabAt(HomeTab.ANSWER.ordinal)?.text = stringResolver.getAnswers()
        binding.homeTabs.getTabAt(HomeTab.ASK.ordinal)?.text = stringResolver.getAsk()
    }

    override fun applyTheme() {
        super.applyTheme()

        binding.homeAppBarContainer.applyBackgroundColor(beaconColors)
        binding.homeAnswersView.applyTheme()

        // The close icon is tinted with the primary colour; if the drawable cannot be loaded, the
        // button keeps its current image.
        AppCompatResources.getDrawable(this, R.drawable.hs_beacon_ic_close_light)?.let {
            it.tint(beaconColors.primaryColor)
            binding.homeAppBarExitButton.setImageDrawable(it)
        }

        binding.homeTabs.applyTabColors(beaconColors)
        binding.homeNoTabsTitle.applyTextColor(beaconColors)
    }

    //region Event/State Observers
    override fun handleEvent(event: ViewEvent) {
        // One-off events from the view model; unlisted event types are ignored.
        when (event) {
            is HomeActions.OpenArticle -> openArticle(event.articleId)
            is HomeActions.SelectTab -> selectTab(event.homeTab)
            is HomeActions.OpenChat -> openChat()
        }
    }

    override fun renderState(state: ViewState) {
        // The theme is applied again on every state, so colours follow any change the state
        // brings.
        applyTheme()
        when (state) {
            is HomeViewState.Answered.WithSuggestions -> {
                showSuggestionsWithFocus(
                    state.answer.suggestions,
                    state.ask.hasPreviousMessages,
                    state.ask.chatAgentsAvailable,
                    state.ask.agents,
                    state.focusMode,
                    state.currentTab
                )
                // Each content state clears firstRun only after drawing, so that draw still counts
                // as the first run; Cleared, Searching, loading and failure leave the flag set.
                clearFirstRun()
            }
            is HomeViewState.Answered.WithSearch -> {
                showSearchWithFocus(
                    state.answer.searchResult,
                    state.ask.hasPreviousMessages,
                    state.ask.chatAgentsAvailable,
                    state.ask.agents,
                    state.focusMode
                )
                clearFirstRun()
            }
            is HomeViewState.Ask -> {
                showHomeContent(
                    state.hasPreviousMessages,
                    state.chatAgentsAvailable,
                    state.agents
                )
                clearFirstRun()
            }
            is HomeViewState.Cleared -> openMessageAndFinish()
            is HomeViewState.Results.WithSuggestions -> {
                showSuggestions(state.suggestions)
                clearFirstRun()
            }
            is HomeViewState.Results.WithSearch -> {
                showSearchResult(state.searchResult)
                clearFirstRun()
            }
            is HomeViewState.Searching -> showMisconfigured()
            is ViewState.LoadingEvent -> showLoadingState()
            is ViewState.Failure -> showError(state)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Routes child results. Article results send the rating destination tab. Chat opened from
        // a message exits only on result code 2001. Send-message results report success. Request
        // 1005 reloads the beacon with the ask tab. Any other code goes to the base class.
        if (requestCode == REQUEST_VIEW_ARTICLE) {
            val destinationHomeTab = ArticleActivity.getRatingDestination(data)
            viewModel.dispatch(HomeIntent.ArticlesClosed(destinationHomeTab))
        } else if (requestCode == REQUEST_OPEN_CHAT_FROM_MESSAGE && resultCode == RESULT_BEACON_ACTION) {
            exitBeacon()
        } else if (requestCode == REQUEST_SEND_MESSAGE) {
            // In single-page mode the tabs are gone, so currentTab keeps its earlier value.
            if (binding.homeTabs.isVisible) {
                currentTab = HomeTab.fromPosition(binding.homeTabs.selectedTabPosition)
            }

            viewModel.dispatch(
                HomeIntent.OnSendMessageResult(
                    signature,
                    resultCode == Activity.RESULT_OK
                )
            )
        } else if (requestCode != REQUEST_REFRESH_CHAT_AGENTS) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            viewModel.dispatch(HomeIntent.GetBeacon(signature, true))
        }
    }

    private fun showSuggestionsWithFocus(
        suggestions: List<ArticleUI>,
        showPreviousMessages: Boolean,
        showChatAgentsAvailable: Boolean,
        agents: AgentsUi,
        focusMode: FocusMode,
        currentTab: HomeTab
    ) {
        // The focus mode is applied first, so the pager and tabs exist before the answers view and
        // ask chooser are filled.
        applyFocusMode(focusMode, currentTab)
        updateSuggestions(suggestions)
        showHomeWithAgents(showPreviousMessages, showChatAgentsAvailable, agents)
    }

    private fun showSearchWithFocus(
        searchResult: SearchState,
        showPreviousMessages: Boolean,
        showChatAgentsAvailable: Boolean,
        agents: AgentsUi,
        focusMode: FocusMode
    ) {
        resetTabsForFocus(focusMode)
        // The answered state passes true here, while the plain results state in showSearchResult
        // passes false.
        showSearchOutcome(searchResult, messagesEnabled = true)
        showHomeWithAgents(showPreviousMessages, showChatAgentsAvailable, agents)
    }

    private fun showHomeWithAgents(
        showPreviousMessages: Boolean,
        showChatAgentsAvailable: Boolean,
        agents: AgentsUi
    ) {
        // Loading and error views are hidden before content shows. Tab titles are refreshed last,
        // after setupTabs may have rebuilt the tabs from the pager.
        binding.homeErrorView.makeGone()
        binding.homeLoading.makeGone()

        binding.homeAppBarContainer.makeVisible()
        binding.homeViewPager.makeVisible()

        updateAgents(showPreviousMessages, showChatAgentsAvailable, agents)
        refreshTabTitles()
    }

    /**
     * Only the spinner stays visible; the app bar and pager are hidden until content or an error
     * arrives.
     */
    private fun showLoadingState() {
        binding.homeAppBarContainer.makeGone()
        binding.homeLoading.makeVisible()
        binding.homeErrorView.makeGone()
        binding.homeViewPager.makeGone()
    }

    private fun showError(state: ViewState.Failure) {
        binding.homeLoading.makeGone()
        // The retry button reruns loadInitialScreen, which dispatches again from the launching
        // intent's extras.
        binding.homeErrorView.setErrorType(
            ErrorView.ErrorType.BeaconViewStateError(
                state.error,
                ErrorView.ErrorAction(
                    onButtonClick = { loadInitialScreen() }
                )
            )
        ).makeVisible()
        binding.homeViewPager.makeGone()
        binding.homeAppBarContainer.makeGone()
    }

    private fun showMisconfigured() {
        binding.homeErrorView.setErrorType(
            ErrorView.ErrorType.MisconfigurationError
        ).makeVisible()

        binding.homeLoading.makeGone()
        binding.homeViewPager.makeGone()
        binding.homeAppBarContainer.makeGone()
    }

    private fun showSearchResult(searchResult: SearchState) {
        showPage(HomeTab.ANSWER, stringResolver.getAnswers())
        showSearchOutcome(searchResult, false)
    }

    private fun showSuggestions(suggestions: List<ArticleUI>) {
        showPage(HomeTab.ANSWER, stringResolver.getAnswers())
        updateSuggestions(suggestions)
    }

    /**
     * Ensures the view pager, tab layout and home view are correctly configured.
     */
    private fun showPage(activeTab: HomeTab, pageTitle: String) =
        binding.run {
            // In single-page mode the tabs are hidden and a plain title takes their place in the
            // app bar.
            homeLoading.makeGone()
            homeErrorView.makeGone()
            homeTabs.makeGone()
            homeAppBarContainer.makeVisible()
            homeNoTabsTitle.text = pageTitle

            // On first run the title fades in over 300 ms after a 300 ms delay; later renders show
            // it at once.
            if (firstRun) {
                homeNoTabsTitle.animateFadeIn(animateTimeDuration = 300L, startDelay = 300L)
            } else {
                homeNoTabsTitle.makeVisible()
            }

            setActiveTab(homeViewPager, activeTab)
            // With swiping turned off, the user cannot leave the single page by dragging the
            // pager.
            homeViewPager.setHorizontalScrollEnabled(false)
            homeViewPager.makeVisible()
        }

    private fun setupTabs() {
        // Every answered render sets the tabs up again, so the listeners of the last set-up go
        // first; setupWithViewPager below adds its own back.
        binding.homeViewPager.clearOnPageChangeListeners()
        binding.homeTabs.clearOnTabSelectedListeners()
        with(binding.homeTabs) {
            setSelectedTabIndicator(R.drawable.hs_beacon_tab_selected_indicator)
            setupWithViewPager(binding.homeViewPager)
            if (firstRun) {
                animateFadeIn(animateTimeDuration = 300L, startDelay = 300L)
            } else {
                makeVisible()
            }
        }

        // Hides the keyboard whenever the ask page becomes selected, whether by swiping or by
        // tapping its tab.
        binding.homeViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                if (position == HomeTab.ASK.ordinal) {
                    binding.homeTabs.hideKeyboard()
                }
            }
        })

        // Reselecting a tab is handled like selecting it. Tapping the current tab therefore
        // dispatches TabChange again and moves the pager to the same index.
        binding.homeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) = onTabSelected(tab)
            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    val index = it.position
                    viewModel.dispatch(HomeIntent.TabChange(HomeTab.fromPosition(index)))
                    binding.homeViewPager.setCurrentItem(index)
                }
            }
        })
    }

    /**
     * Jumps to the page without a scroll animation.
     */
    private fun setActiveTab(pager: ViewPager, activeTab: HomeTab) =
        pager.setCurrentItem(activeTab.ordinal, false)

    private fun clearSearchResults() = viewModel.dispatch(HomeIntent.ClearSearchResults)

    /**
     * Search for the term.
     */
    private fun doSearch(searchTerm: String, page: Int = 1) =
        viewModel.dispatch(HomeIntent.DoSearch(searchTerm, page))
    //endregion

    //region Visual updates
    private fun selectTab(tab: HomeTab) =
        binding.homeTabs.getTabAt(tab.ordinal)?.select()

    /**
     * Updates the ask chooser according to the given agents data.
     */
    private fun updateAgents(
        showPreviousMessages: Boolean,
        showChatAgentsAvailable: Boolean,
        agents: AgentsUi
    ) = binding.homeAskChooserView.showOptions(
        showChatAgentsAvailable,
        showPreviousMessages,
        agents,
        firstRun
    )

    /**
     * Shows the provided suggestions.
     */
    private fun updateSuggestions(suggestions: List<ArticleUI>) =
        binding.homeAnswersView.setSuggestions(suggestions, firstRun)

    /**
     * Call the correct methods based on the current focus mode.
     */
    private fun applyFocusMode(focusMode: FocusMode, currentTab: HomeTab) {
        // Self-service shows only the answers page. Otherwise the tabs are built and either the
        // pager jumps straight to ask, or the answer tab is selected through the tab layout, which
        // fires the listener from setupTabs and dispatches TabChange.
        if (focusMode == FocusMode.SELF_SERVICE) {
            showPage(HomeTab.ANSWER, stringResolver.getAnswers())
        } else {
            if (currentTab == HomeTab.ASK) {
                setupTabs()
                setActiveTab(binding.homeViewPager, HomeTab.ASK)
            } else {
                setupTabs()
                selectTab(HomeTab.ANSWER)
            }
        }
    }

    private fun resetTabsForFocus(focusMode: FocusMode) {
        // Tabs are built even in self-service mode; in that mode the single-page title is then
        // hidden so it does not show next to them.
        setupTabs()
        if (focusMode == FocusMode.SELF_SERVICE) {
            binding.homeNoTabsTitle.makeGone()
        }
    }

    private fun setupListeners() {
        binding.homeAppBarExitButton.setOnClickListener { exitBeacon() }
        // The ask chooser's three callbacks start a new message, a tracked chat and the
        // conversations list, in that order.
        binding.homeAskChooserView.setClickListeners(
            { openNewMessage() },
            { openChatTracked() },
            { openConversations() }
        )
        // The last callback moves to the ask page with an animated scroll, unlike setActiveTab.
        binding.homeAnswersView.setListeners(
            ::doSearch,
            ::clearSearchResults,
            ::openSuggestion,
            { binding.homeViewPager.setCurrentItem(HomeTab.ASK.ordinal, true) }
        )
    }

    /**
     * A search term takes priority over the ask extra. startWithSearch leads to OpenToSearch,
     * startForAsk leads to GetBeacon with true, and start leads to GetBeacon with false.
     */
    private fun loadInitialScreen() {
        val searchTerm = intent.getStringExtraOrEmpty(EXTRA_SEARCH_TERM)

        if (searchTerm.isNotEmpty()) {
            viewModel.dispatch(HomeIntent.OpenToSearch(signature, searchTerm))
        } else {
            val askTabSelected = intent.getBooleanExtra(EXTRA_SCREEN_ASK, false)
            viewModel.dispatch(HomeIntent.GetBeacon(signature, askTabSelected))
        }
    }

    private fun clearFirstRun() {
        firstRun = false
    }

    /**
     * Shows the given search result in the answers view.
     */
    private fun showSearchOutcome(
        searchResult: SearchState,
        messagesEnabled: Boolean
    ) {
        // Maps each search state onto the answers view. The first-run flag is passed as fromHome
        // so the first results can animate. Retry repeats the failed term from page 1, and the
        // empty state offers a jump to the ask page.
        when (searchResult) {
            is SearchState.Initial -> binding.homeAnswersView.showInitial(
                searchResult.items,
                searchResult.hasMore,
                messagesEnabled,
                fromHome = firstRun
            )
            is SearchState.More -> binding.homeAnswersView.showMore(
                searchResult.items,
                searchResult.hasMore,
                messagesEnabled
            )
            is SearchState.Error -> binding.homeAnswersView.showError {
                doSearch(searchResult.searchTerm)
            }
            is SearchState.Empty -> binding.homeAnswersView.showEmpty(messagesEnabled) {
                showAskTabFromSearch()
            }
            is SearchState.Loading -> binding.homeAnswersView.showLoading(searchResult.searchTerm)
            is SearchState.Offline -> binding.homeAnswersView.showOffline()
            is SearchState.Dismissed -> binding.homeAnswersView.dismiss()
            is SearchState.Closed -> currentTab = null
            is SearchState.Idle -> Unit
        }
    }

    private fun showHomeContent(
        showPreviousMessages: Boolean,
        showChatAgentsAvailable: Boolean,
        agents: AgentsUi
    ) {
        // Shows ask as the single page and fills the chooser. The answer tab is not set up in this
        // state.
        showPage(HomeTab.ASK, stringResolver.getAsk())
        updateAgents(showPreviousMessages, showChatAgentsAvailable, agents)
    }

    /**
     * Switches the pager to ask without animation and without dispatching TabChange.
     */
    private fun showAskTabFromSearch() = setActiveTab(binding.homeViewPager, HomeTab.ASK)
    //endregion

    //region Open activities
    /**
     * Open Conversations screen (activity).
     */
    private fun openConversations() = ConversationsActivity.startForResult(this)

    /**
     * Opens a new message and finishes.
     */
    private fun openMessageAndFinish() {
        // Home is not in the back stack here: the state is cleared, and the home screen is closed.
        // A user tap in openNewMessage keeps home open and is tracked.
        SendMessageActivity.startForResult(this, isHomeInBackstack = false)
        finishActivity()
    }

    private fun openNewMessage() {
        // Unlike openMessageAndFinish, home stays open and the tap is recorded with Analytics.
        SendMessageActivity.startForResult(this, isHomeInBackstack = true)
        Analytics.track(this)
    }

    /**
     * Opens the chat screen and finishes.
     */
    private fun openChat() {
        // Chat opened by a view-model event replaces home. openChatTracked keeps home open and
        // records the tap instead.
        ChatActivity.startChatForResult(this)
        finishActivity()
    }

    private fun openChatTracked() {
        ChatActivity.startChatForResult(this)
        Analytics.track(this)
    }

    /**
     * Opens an article based on the provided article id.
     */
    private fun openArticle(articleId: String) {
        // The result returns under REQUEST_VIEW_ARTICLE, where the rating destination tab is read
        // from the returned data.
        startActivityForResult(
            ArticleActivity.createIntent(baseContext, articleId),
            REQUEST_VIEW_ARTICLE
        )
        // Zero resources turn off the transition animation between home and the article.
        overridePendingTransition(0, 0)
    }

    /**
     * Dispatches the intent that opens the given suggestion.
     */
    private fun openSuggestion(articleUI: ArticleUI) {
        // Links are sent by URL and documents by id; any other ArticleUI subtype dispatches
        // nothing.
        if (articleUI is ArticleLinkUI) {
            viewModel.dispatch(HomeIntent.OpenArticleLink(articleUI.url))
        } else if (articleUI is ArticleDocUI) {
            viewModel.dispatch(HomeIntent.OpenArticle(articleUI.id))
        }
    }
    //endregion

    companion object {
        private const val EXTRA_SEARCH_TERM = "SEARCH_TERM"
        private const val EXTRA_SCREEN_ASK = "EXTRA_SCREEN_ASK"
        private const val EXTRA_IS_FIRST_RUN = "EXTRA_IS_FIRST_RUN"
        private const val EXTRA_CURRENT_TAB = "EXTRA_CURRENT_TAB"
        /**
         * Read back as the tab index when saved state has no tab entry.
         */
        private const val NAV_TAB_INVALID = -1
        /**
         * Request codes are kept distinct so onActivityResult can tell apart results from
         * messages, articles, agent refreshes and chat.
         */
        private const val REQUEST_SEND_MESSAGE = 1003
        private const val REQUEST_VIEW_ARTICLE = 1004
        private const val REQUEST_REFRESH_CHAT_AGENTS = 1005
        private const val REQUEST_OPEN_CHAT_FROM_MESSAGE = 1011
        private const val RESULT_BEACON_ACTION = 2001

        /**
         * Launches without a signature extra, so the signature property reads nothing from the
         * intent.
         */
        fun start(context: Context) = context.startActivity(createIntent(context, null))

        fun startWithSignature(context: Context, signature: String) =
            context.startActivity(createIntent(context, signature))

        /**
         * The ask flag is read only by loadInitialScreen, and only when there is no search term.
         */
        fun startForAsk(context: Context, signature: String) =
            context.startActivity(
                createIntent(context, signature)
                    .putExtra(EXTRA_SCREEN_ASK, true)
            )

        /**
         * A non-empty term makes the first load open straight into a search instead of the normal
         * beacon load.
         */
        fun startWithSearch(
            context: Context,
            signature: String,
            searchTerm: String
        ) = context.startActivity(
            createIntent(context, signature)
                .apply { putExtra(EXTRA_SEARCH_TERM, searchTerm) }
        )

        /**
         * Shared by every start helper. The signature extra is added only when non-null, and the
         * helpers append their own extras afterwards.
         */
        fun createIntent(
            context: Context,
            signature: String?
        ): Intent =
            Intent(context, HomeActivity::class.java)
                .apply {
                    if (signature != null) {
                        putExtra(BeaconActivity.KEY_SIGNATURE, signature)
                    }
                }
    }
}
