/*
 * Shows one conversation's threads in a reversed, paged list and lets the user open attachments,
 * linked articles and a reply screen. The activity sends ThreadAction requests to a
 * BeaconViewModel resolved from Koin, and gets results back in two ways: lasting states through
 * renderViewState and one-off effects through handleAction. onCreate must run setupViews before
 * anything touches moreItemsScrollListener, and it attaches the presenter last. onResume then
 * loads the threads only when the adapter is empty and the loadingThreads flag is clear. Scrolling
 * drives page requests and marks newly visible unread threads as read, and a sent reply sets
 * RESULT_OK and reloads the list.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.beacon.attachments.BaseConversationActivity
import app.beacon.binding.ConversationBinding
import app.error.LoadResult
import app.error.ThreadAction
import app.ui.ConversationUi
import app.ui.extensions.applyButtonColors
import app.ui.extensions.finishWithResult
import app.ui.extensions.getStringExtra
import app.ui.extensions.hideKeyboard
import app.ui.extensions.makeGone
import app.ui.extensions.setVisibleOrGone
import app.ui.extensions.showSnackbar
import app.viewmodel.ViewEvent
import app.viewmodel.BeaconViewModel
import app.viewmodel.ViewState
import beacon.list.EndlessScrollListener
import beacon.list.ScrollShadowListener
import beacon.list.VisibleItemTracker
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.presentation.common.widget.recyclerview.HideLastDividerVerticalItemDecoration
import com.melvinia.beacon.internal.presentation.common.widget.refreshlayout.ViewDelegate
import com.melvinia.beacon.internal.presentation.extensions.openFile
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.named
import org.koin.viewmodel.resolveViewModel
import java.io.File

internal class ConversationActivity : BaseConversationActivity() {

    /**
     * The binding is inflated on first access; LazyThreadSafetyMode.NONE skips locking, so it must
     * only be read from the main thread.
     */
    private val binding: Lazy<ConversationBinding> = lazy(LazyThreadSafetyMode.NONE) {
        ConversationBinding.inflate(layoutInflater)
    }
    private fun getBinding() = binding.value

    /**
     * The view model is resolved with the "conversation" qualifier and stored in this activity's
     * viewModelStore, so the same instance is returned after a configuration change.
     */
    private val presenter: Lazy<BeaconViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
                BeaconViewModel::class,
                viewModelStore,
                extras = defaultViewModelCreationExtras,
                qualifier = named("conversation"),
                scope = getKoinScope(),
                parameters = null
        )
    }
    override fun getPresenter() = presenter.value
    /**
     * This is assigned in setupViews. requestThreads, handleAction and the paging handlers all use
     * it, so calling them before onCreate has run setupViews throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var moreItemsScrollListener: EndlessScrollListener

    /**
     * Built lazily because createAdapter reads the intent extra. The showMoreClicked lambda calls
     * getAdapter() again, which works because it only runs after this value already exists.
     */
    private val adapter: Lazy<ConversationAdapter> = lazy { createAdapter() }
    private fun getAdapter() = adapter.value

    /**
     * Set by requestThreads and cleared when loading succeeds or fails. loadIfEmpty checks it so
     * that a resume during a load does not start a second request.
     */
    private var loadingThreads = false
    private fun getExtraMessage() = getStringExtra(EXTRA_MESSAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getBinding().rootLayout)
        setupViews()
        setupClickListeners()
        // Attaching after the views and listeners are built means any state or effect delivered
        // from here on finds the adapter and scroll listener ready.
        presenter.value.attach(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume but loads only into an empty list. After a rotation,
        // onRestoreInstanceState has already refilled the adapter, so no request is made.
        loadIfEmpty()
    }

    override fun updateButtonLabels() {
        binding.value.openReplyButton.text = getStringResolver().getAddReply()
        binding.value.openDraftReplyButton.text = getStringResolver().getContinueWriting()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The shown threads, copied into the ArrayList a Bundle takes.
        outState.putParcelableArrayList(SAVE_CONVERSATION, ArrayList(getAdapter().getCurrentItems()))
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key gives null and nothing is shown; the empty list then makes the following
        // onResume request the threads.
        savedInstanceState.getParcelableArrayList<ConversationAdapterItem>(SAVE_CONVERSATION)
                ?.let { showThreads(it) }
    }

    override fun onBackPressed() {
        // RESULT_OK is set before super finishes, so the caller always receives it when the user
        // leaves with back.
        finishWithResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    private fun showThreads(threads: List<ConversationAdapterItem>) {
        // Clearing first makes this a replacement, so restoring twice does not duplicate the
        // threads.
        getAdapter().clearItems()
        getAdapter().addMoreItems(threads)
    }

    private fun loadIfEmpty() {
        if (getAdapter().getCurrentItems().isEmpty() && !loadingThreads) {
            requestThreads()
        }
    }

    private fun requestThreads() {
        // Without a conversation id there is nothing to load, so the screen closes instead of
        // dispatching.
        if (getExtraMessage().isEmpty()) {
            finish()
            return
        }
        loadingThreads = true
        // Resetting restarts the listener's page counting, because a full reload replaces every
        // loaded page.
        moreItemsScrollListener.reset()
        getPresenter().dispatch(ThreadAction.GetConversation(getExtraMessage()))
    }

    private fun requestPage(page: Int) {
        // The page number comes from EndlessScrollListener.onLoadMore; the conversation id is
        // re-read from the intent on each call.
        getPresenter().dispatch(ThreadAction.GetMoreConversationThreads(getExtraMessage(), page))
    }

    override fun handleAction(event: ViewEvent) {
       // Only the listed effects do anything; any other ViewEvent matches no branch and is
       // ignored.
       when (event) {
            is ConversationEffect.DownloadAttachmentError ->
                showDownloadError(event.fileName)
            is ConversationEffect.ShowInvalidLink ->
                showInvalidLinkMessage()
            is ConversationEffect.EnableLoadMore ->
                moreItemsScrollListener.setEnabled(true)

           is ConversationEffect.DisableLoadMore ->
                moreItemsScrollListener.setEnabled(false)
            is ConversationEffect.ShowDownloadedFile ->
                openAttachment(event.downloadedFile)
            is ConversationEffect.OpenArticle ->
                openArticle(event.articleId)
            is ConversationEffect.DownloadingThreadAttachment ->
                showDownloadingMessage(event.fileName)
        }
    }

    override fun renderViewState(state: ViewState) {
        // Any ViewState not matched here leaves the screen unchanged.
        when (state) {
            is LoadResult.ConversationLoaded ->
                handleThreadsLoaded(state.conversation)
            is LoadResult.MoreThreads ->
                showMoreThreads(state)
            is LoadResult.LoadFailed ->
                showErrorState(state)
            is ViewState.LoadingEvent ->
                showLoading()
            is ViewState.LoadingMore ->
                showLoadingMore()
            is ViewState.ErrorShown ->
                showLoadMoreError()
        }
    }

    private fun openAttachment(downloadedFile: File) {
        // The callback runs only when opening fails. ActivityNotFoundException means no app on the
        // device can open the file, which gets its own message; any other failure shows a generic
        // one.
        openFile(downloadedFile) { exception ->
            if (exception is ActivityNotFoundException) {
                binding.value.dataView.showSnackbar(
                        getStringResolver().getOpenActivityNotFound()
                )
            } else {
                binding.value.dataView.showSnackbar(
                        getStringResolver().getOpenUnknown()
                )
            }
        }
    }

    private fun openArticle(articleId: String) {
        startActivity(ArticleActivity.createIntent(this, articleId))
    }

    private fun showDownloadError(filename: String) {
        binding.value.dataView.recyclerView.showSnackbar(
                getStringResolver().getDownloadAttachmentErrorMessage(filename)
        )
    }

    private fun showInvalidLinkMessage() {
                binding.value.dataView.recyclerView.showSnackbar(
                        getStringResolver().getInvalidLinkTapped()
                )
    }

    private fun showDownloadingMessage(filename: String) {
                binding.value.dataView.recyclerView.showSnackbar(
                        getStringResolver().getDownloadingAttachmentMessage(filename)
                )
    }

    private fun showLoadMoreError() {
        // The footer spinner is removed and the listener is told the request ended, so scrolling
        // can ask for the same page again.
        getAdapter().hideLoadingMore()
        moreItemsScrollListener.onLoadingFinished()
        binding.value.dataView.recyclerView.showSnackbar(
                getStringResolver().getErrorLoadingMore()
        )
    }

    private fun showLoadingMore() {
        getAdapter().showLoadingMore()
    }

    private fun showMoreThreads(state: LoadResult.MoreThreads) {
        getAdapter().hideLoadingMore()
        // The end of the request is reported before the new rows are added, whether or not more
        // pages remain.
        moreItemsScrollListener.onLoadingFinished()

        // When the server reports no further threads, the listener is disabled so that scrolling
        // stops requesting pages.
        if (!state.hasMoreThreads) {
            moreItemsScrollListener.disable()
        }

        getAdapter().addMoreItems(state.threads)
    }

    /**
     * This handles both the first load and every full reload from refresh, retry or a sent reply;
     * it stops both the pull-to-refresh spinner and the loading flag.
     */
    private fun handleThreadsLoaded(conversation: ConversationUi) {
        updateButtonLabels()
        loadingThreads = false
        binding.value.refreshLayout.setRefreshing(false)
        binding.value.conversationTitle.text = conversation.subject

        if (!conversation.hasMoreThreads) {
            moreItemsScrollListener.disable()
        }

        // The linked article ids are set before submitList, so rows bound from the new list can
        // use them.
        getAdapter().linkedArticleIds = conversation.linkedArticleIds
        getAdapter().submitList(conversation.threads)
        binding.value.dataView.showList()
        // With a reversed layout, position 0 is the edge the list starts from. The content shadow
        // is hidden because nothing has been scrolled yet.
        if (getAdapter().itemCount > 0) {
            binding.value.dataView.recyclerView.scrollToPosition(0)
            binding.value.scrollableContentShadow.makeGone()
        }

        updateReplyButtons(conversation.hasDraft)
    }

    private fun updateReplyButtons(hasDraft: Boolean) {
        // Exactly one reply button is visible: the draft button when a draft exists, otherwise the
        // plain reply button.
        binding.value.openDraftReplyButton.setVisibleOrGone(hasDraft)
        binding.value.openReplyButton.setVisibleOrGone(!hasDraft)
    }

    private fun markThreadRead(threadId: String) {
        getPresenter().dispatch(ThreadAction.ThreadRead(threadId))
    }

    private fun showLoading() {
        // When pull-to-refresh already shows a spinner, the full-screen loading view is skipped,
        // so the user never sees two loading indicators.
        if (!binding.value.refreshLayout.isRefreshing) {
            binding.value.dataView.showLoading()
        }
    }

    private fun showErrorState(state: LoadResult.LoadFailed) {
        binding.value.refreshLayout.setRefreshing(false)
        loadingThreads = false
        // The retry action in the error view reruns the full load, which sets loadingThreads
        // again.
        binding.value.dataView.showError(state) {
            requestThreads()
        }

        binding.value.dataView.hideKeyboard()
        // Both reply buttons are hidden because replying needs a loaded conversation.
        binding.value.openReplyButton.makeGone()
        binding.value.openDraftReplyButton.makeGone()
    }

    private fun setupViews() {
        binding.value.refreshLayout.apply {
            setOnRefreshListener { requestThreads() }
            setViewDelegate(object : ViewDelegate {
                // Whether a pull may start refreshing is decided entirely by dataView.canScroll().
                override fun isReadyForPull() = binding.value.dataView.canScroll()
            })
            setColorSchemeColors(beaconColors.primaryColor)
        }

        binding.value.dataView.bindAdapter(getAdapter())
        val layoutManager = binding.value.dataView.recyclerView.layoutManager as LinearLayoutManager
        // stackFromEnd together with reverseLayout makes position 0 sit at the far end of the
        // list, so later pages are appended in the scroll direction.
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true

        moreItemsScrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                requestPage(page)
            }
        }

        binding.value.dataView.recyclerView.apply {
            isClickable = false
            addOnScrollListener(moreItemsScrollListener)
            addOnScrollListener(object : VisibleItemTracker(layoutManager) {

                // Non-thread rows such as ShowMore, and indexes out of range, map to null here.
                private val itemProvider: (Int) -> ConversationAdapterItem.Thread? = { index ->
                    this@ConversationActivity.getAdapter().getItemOrNull(index) as? ConversationAdapterItem.Thread
                }

                // Rows that are not threads get an empty key. isItemSkipped returns true for them,
                // so they are never reported as visible.
                override fun getItemKey(index: Int) = itemProvider(index)?.item?.id ?: ""
                override fun onItemVisible(index: Int, key: String) = markThreadRead(key)
                // Only threads with customerViewed false are reported. For example, a ShowMore row
                // at index 3 gives null, which becomes true and is skipped.
                override fun isItemSkipped(index: Int) = itemProvider(index)?.item?.customerViewed ?: true
            })

            addOnScrollListener(ScrollShadowListener(binding.value.scrollableContentShadow))
            layoutAnimation = null

            val decoration = object : HideLastDividerVerticalItemDecoration(context) {
                override fun shouldHideDividersForItemAt(index: Int): Boolean {
                    // Rows that are ShowMore items draw no divider.
                    return this@ConversationActivity.getAdapter().getItemOrNull(index) is ConversationAdapterItem.ShowMore
                }
            }
            decoration.horizontalSpacing = resources.getDimensionPixelSize(R.dimen.hs_beacon_conversation_divider_horizontal_spacing)
            addItemDecoration(decoration)
        }

        binding.value.openReplyButton.applyButtonColors(beaconColors)
    }

    private fun setupClickListeners() {
        binding.value.closeImage.setOnClickListener { finishWithResult(Activity.RESULT_OK) }
        binding.value.openReplyButton.setOnClickListener { openComposeReply() }
        binding.value.openDraftReplyButton.setOnClickListener { openComposeReply() }
    }

    private fun openComposeReply() {
        ComposeReplyActivity.start(this, getExtraMessage())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 99 is handled here. RESULT_OK means a reply was sent, and result code
        // 101 reports that no draft remains. All other results go to super.
        if (isReplySent(requestCode, resultCode)) {
            handleReplyResult()
        } else if (isDraftSaved(requestCode, resultCode)) {
            // result code 100 means a draft is kept
            val hasDraft = resultCode == 100
            updateReplyButtons(hasDraft)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun isReplySent(requestCode: Int, resultCode: Int) =
            requestCode == 99 && resultCode == Activity.RESULT_OK

    private fun isDraftSaved(requestCode: Int, resultCode: Int) =
            requestCode == 99 &&
                    (resultCode == 100 ||
                            resultCode == 101)

    private fun handleReplyResult() {
        binding.value.dataView.showSnackbar(
                getStringResolver().getReplySent()
        )
        // RESULT_OK is set and the threads reload; the screen stays open.
        setResultAndReload()
    }

    /**
     * RESULT_OK is recorded before reloading, so the caller still gets it even if the reload
     * fails.
     */
    private fun setResultAndReload() {
        setResult(Activity.RESULT_OK)
        requestThreads()
    }

    private fun createAdapter(): ConversationAdapter {
        // Clicks inside the rows are turned into presenter actions. For ShowMore, the adapter
        // first replaces the range starting at the tapped index with the items it supplies, and
        // only then is the presenter notified.
        return ConversationAdapter(
                conversationId = getExtraMessage(),
                attachmentClick = { attachment, id ->
                    getPresenter().dispatch(ThreadAction.DownloadThreadAttachment(id, attachment))
                },
                showMoreClicked = { index, items ->
                    getAdapter().replaceRange(index, items)
                    getPresenter().dispatch(ThreadAction.ShowMoreClicked)
                },
                stringResolver = getStringResolver(),
                hyperlinkClicked = { anchor, linkedArticleIds ->
                    getPresenter().dispatch(ThreadAction.LinkClicked(anchor, linkedArticleIds))
                }
        )
    }

    companion object {

        private const val EXTRA_MESSAGE = "com.melvinia.beacon.ui.EXTRA_MESSAGE"
        private const val SAVE_CONVERSATION = "com.melvinia.beacon.ui.SAVE_CONVERSATION"

        /**
         * Only the preview's id travels in the intent, and this screen is started with request
         * code 100.
         */
        fun startForResult(activity: Activity, message: ConversationPreviewApi) {
            val intent = Intent(activity, ConversationActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE, message.id)
            activity.startActivityForResult(intent, 100)
        }

        fun createIntent(context: Context, id: String): Intent {
            val intent = Intent(context, ConversationActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ConversationActivity in the task and
            // closes every activity above it, rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(EXTRA_MESSAGE, id)

            return intent
        }
    }
}
