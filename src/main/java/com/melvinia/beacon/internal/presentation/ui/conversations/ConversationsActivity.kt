/*
 * Shows the list of previous conversations, driven by the states a named view model sends to
 * render. The binding, adapter and scroll listener are set up in onCreate; user input (pull to
 * refresh, email entry, reaching the list end, retry, a returning result) becomes actions
 * dispatched to the view model. Each ViewState is turned into a show method that switches between
 * the email prompt, the data view, the refresh spinner and the adapter's contents. The first page
 * replaces the adapter's list, while later pages are appended. The scroll listener is shared by
 * reload, the paging handlers and onDestroy, so it must be created before any of them run.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.beacon.attachments.BaseConversationActivity
import app.beacon.binding.ConversationsBinding
import app.error.AuthAction
import app.error.ConversationsState
import app.error.MessagesAction
import app.ui.extensions.hideKeyboard
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.showSnackbar
import app.viewmodel.ViewEvent
import app.viewmodel.BeaconViewModel
import app.viewmodel.ViewState
import beacon.list.EndlessScrollListener
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.presentation.common.widget.ListPaddingDecoration
import com.melvinia.beacon.internal.presentation.common.widget.refreshlayout.ViewDelegate
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.ui.R
import conversation.list.ConversationAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

internal class ConversationsActivity : BaseConversationActivity() {
    /**
     * The binding is inflated on first access, which setContentView in onCreate triggers. NONE
     * mode does no locking, so it must only be touched from one thread.
     */
    private val binding: ConversationsBinding by lazy(LazyThreadSafetyMode.NONE) {
        ConversationsBinding.inflate(layoutInflater)
    }

    /**
     * This is assigned only in setupContent. reload, showMoreItems, showLoadMoreError and
     * onDestroy all read it, so calling them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var moreItemsScrollListener: EndlessScrollListener

    private val adapter: ConversationAdapter by lazy {
        createAdapter()
    }

    /**
     * The qualifier selects the view model registered under that name in Koin, not a default
     * binding.
     */
    override val viewModel: BeaconViewModel by viewModel(
        qualifier = named("previous_conversations")
    )

    private fun createAdapter(): ConversationAdapter {
        return ConversationAdapter(
            itemClick = this::openConversation,
            stringResolver = stringResolver()
        )
    }

    /**
     * The steps run in this order: empty the adapter, reset the paging listener's counters, then
     * request the first page. Without the reset, the listener could keep counting from stale pages
     * or stay disabled after a previous last page.
     */
    private fun reload() {
        adapter.clearItems()
        moreItemsScrollListener.reset()
        viewModel.dispatch(MessagesAction.ShowMessages)
    }

    /**
     * The keyboard is hidden before the login is dispatched, so it does not cover the loading or
     * error views that follow.
     */
    private fun onEmailAdded(email: String) {
        binding.emailPrompt.hideKeyboard()
        viewModel.dispatch(AuthAction.Login(email))
    }

    private fun setupContent() {
        with(binding) {
            refreshLayout.setOnRefreshListener(this@ConversationsActivity::reload)
            refreshLayout.setViewDelegate(
                object : ViewDelegate {
                    // The refresh layout asks this delegate whether a pull may start. The answer
                    // comes from dataView.canScroll().
                    override fun isReadyForPull(): Boolean {
                        return dataView.canScroll()
                    }
                }
            )
            refreshLayout.setColorSchemeColors(beaconColors.primaryColor)

            dataView.recyclerView.addItemDecoration(
                ListPaddingDecoration(
                    dataView.context,
                    R.dimen.hs_beacon_card_list_item_gap,
                    R.dimen.hs_beacon_card_list_first_item_top_margin,
                    R.dimen.hs_beacon_card_list_last_item_bottom_margin
                )
            )
            dataView.bindAdapter(adapter)

            moreItemsScrollListener =
                object : EndlessScrollListener(dataView.recyclerView.layoutManager as LinearLayoutManager) {
                    override fun onLoadMore(
                        page: Int,
                        totalItemsCount: Int,
                        view: RecyclerView?
                    ) {
                        // The page number computed by the listener is passed unchanged to the view
                        // model.
                        viewModel.dispatch(MessagesAction.ShowPage(page))
                    }
                }
            dataView.recyclerView.addOnScrollListener(moreItemsScrollListener)
        }
    }

    private fun showLoadingMore() {
        adapter.showLoadingMore()
    }

    private fun showError(state: ViewState.Failure) {
        // The refresh spinner and the email prompt are cleared first, so only the error view
        // remains. Its retry callback restarts from page one through reload.
        binding.refreshLayout.isRefreshing = false
        binding.emailPrompt.hideKeyboard()
        binding.emailPrompt.makeGone()
        binding.dataView.showError(state) {
            reload()
        }
    }

    private fun showLoading() {
        // We don't want to show the spinner if we already show
        // the refresh state for the SwipeRefreshLayout.
        if (!binding.refreshLayout.isRefreshing) {
            binding.dataView.showLoading()
        }
        // The prompt is hidden even when the spinner is skipped, so it never shows next to a
        // loading list.
        binding.emailPrompt.makeGone()
    }

    private fun showLoadMoreError() {
        // The footer is removed and the listener is told loading ended, so scrolling can trigger
        // the same page again. The snackbar reports the failure without replacing the list already
        // shown.
        adapter.hideLoadingMore(false)
        moreItemsScrollListener.onLoadingFinished()
        binding.dataView.recyclerView.showSnackbar(
            getString(
                R.string.hs_beacon_error_loading_more
            )
        )
    }

    private fun showMoreItems(stateMoreConversations: ConversationsState.MoreConversations) {
        adapter.hideLoadingMore(false)
        moreItemsScrollListener.onLoadingFinished()
        // On the last page the listener is disabled, so further scrolling dispatches no ShowPage.
        if (!stateMoreConversations.hasMorePages) {
            moreItemsScrollListener.disable()
        }
        adapter.addMoreItems(stateMoreConversations.convos)
    }

    private fun showEmpty() {
        binding.dataView.showEmpty(stringResolver().getNoPreviousMessagesFound(), stringResolver().getViewAndUpdateMessage())
    }

    /**
     * This handles the first page. submitList replaces the adapter's contents, whereas
     * showMoreItems appends.
     */
    private fun showConversations(stateConversations: ConversationsState.Conversations) {
        updateTitle()

        binding.refreshLayout.isRefreshing = false
        binding.emailPrompt.makeGone()
        binding.dataView.recyclerView.makeVisible()

        if (!stateConversations.hasMorePages) {
            moreItemsScrollListener.disable()
        }
        adapter.submitList(stateConversations.convos)
        binding.dataView.showList()
        // The layout animation is replayed on the next layout pass after the new list.
        binding.dataView.recyclerView.scheduleLayoutAnimation()
    }

    /**
     * The prompt and the data view are shown one at a time; the missing and invalid email states
     * reuse this and then add their message.
     */
    private fun showEmailPrompt() {
        binding.emailPrompt.makeVisible()
        binding.dataView.makeGone()
    }

    private fun showMissingEmail() {
        showEmailPrompt()
        binding.emailPrompt.renderMissingEmail()
    }

    private fun showInvalidEmail() {
        showEmailPrompt()
        binding.emailPrompt.renderInvalidEmail()
    }

    private fun openConversation(message: ConversationPreviewApi) {
        ConversationActivity.startForResult(this, message)
    }

    override fun updateTitle() {
        title = stringResolver().getPreviousMessages()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.rootLayout)
        setupToolbar()
        setupContent()
        binding.emailPrompt.setListener(this::onEmailAdded)
    }

    override fun onDestroy() {
        // The listener is removed before super so the recycler holds no reference to it after
        // destruction.
        binding.dataView.recyclerView.removeOnScrollListener(moreItemsScrollListener)
        super.onDestroy()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only request code 100 with RESULT_OK reloads from page one. Every result still reaches
        // super.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            reload()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * View events are ignored; this screen reacts only to states.
     */
    override fun onEvent(event: ViewEvent) = Unit

    /**
     * Each state maps to exactly one handler. Reload clears the list and asks for the first page
     * again.
     */
    override fun render(state: ViewState) {
        when (state) {
            is ConversationsState.Conversations -> showConversations(state)
            is ConversationsState.Empty -> showEmpty()
            is ConversationsState.MoreConversations -> showMoreItems(state)
            is ConversationsState.Idle -> showEmailPrompt()
            is ConversationsState.MissingEmail -> showMissingEmail()
            is ConversationsState.InvalidEmail -> showInvalidEmail()
            is ViewState.LoadingEvent -> showLoading()
            is ViewState.LoadingMore -> showLoadingMore()
            is ViewState.ErrorShown -> showLoadMoreError()
            is ViewState.Failure -> showError(state)
            is ViewState.Reload -> reload()
        }
    }

    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, ConversationsActivity::class.java).apply {
                // CLEAR_TOP brings an existing instance in the task forward and removes the
                // activities above it. start and startForResult do not set this flag.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        fun start(context: Context) {
            context.startActivity(Intent(context, ConversationsActivity::class.java))
        }

        fun startForResult(activity: Activity) {
            // The result is requested under request code 1005.
            activity.startActivityForResult(
                Intent(activity, ConversationsActivity::class.java),
                1005
            )
        }
    }
}
