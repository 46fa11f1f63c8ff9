/*
 * Shows article suggestions and search results for the home screen's Answers page and hands user
 * actions back through the callbacks given to setListeners. setListeners must be called first,
 * since it creates the adapter. A search starts from the keyboard's search action at page 1; the
 * host then calls showLoading, showInitial and showMore. The scroll listener asks for later pages
 * with the term remembered by showLoading. After every list update, pagingDone decides whether
 * paging goes on or stops with an optional footer, and showMessage swaps the list for the error
 * view.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.articles.ui.ArticleAdapter
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import app.beacon.binding.AnswersBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.animateFadeIn
import app.ui.extensions.applyBackgroundColor
import app.ui.extensions.hideKeyboard
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import beacon.list.EndlessScrollListener
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.common.widget.ClearableEditText
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.common.extensions.layoutInflater
import org.koin.core.component.inject

/**
 * The Answers page of the home screen: a search field over the suggested articles, replaced by
 * the search results (paged, with a "can't find an answer" footer) and their empty, error and
 * offline states.
 */
internal class AnswersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BeaconKoinComponent {

    /**
     * Inflated straight into this layout when the view is built.
     */
    private val binding = AnswersBinding.inflate(layoutInflater, this, true)
    /**
     * Resolved lazily from Koin on first use.
     */
    private val strings by inject<BeaconStrings>()
    private val colors by inject<BeaconColors>()

    private var search: (String, Int) -> Unit = { _, _ -> }
    private var askClick: () -> Unit = {}
    private var searchTerm = ""
    /**
     * Created in setListeners; any show method or scroll callback that runs before that throws.
     */
    private lateinit var adapter: ArticleAdapter

    private val layoutManager = LinearLayoutManager(context)
    private val scrollListener = object : EndlessScrollListener(layoutManager) {
        // The loading row is posted to run after the scroll callback, while the request for the
        // page goes out at once with the last term from showLoading.
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
            view?.post { adapter.showLoadingMore() }
            search(searchTerm, page)
        }
    }

    init {
        binding.articleRecycler.layoutManager = layoutManager
        binding.searchView.hint = strings.getSearchLabel()
    }

    fun applyTheme() = binding.appBar.applyBackgroundColor(colors)

    fun setListeners(
        search: (String, Int) -> Unit,
        clear: () -> Unit,
        open: (ArticleUI) -> Unit,
        ask: () -> Unit
    ) {
        this.search = search
        this.askClick = ask
        adapter = ArticleAdapter(open, ask)
        binding.articleRecycler.adapter = adapter
        binding.articleRecycler.addOnScrollListener(scrollListener)
        // Only the keyboard's search action with non-blank text starts a search, always at page 1;
        // returning false leaves other actions to the default handling.
        binding.searchView.setOnEditorActionListener { view, actionId, _ ->
            val term = view.text?.toString().orEmpty().trim()
            if (actionId == EditorInfo.IME_ACTION_SEARCH && term.isNotEmpty()) {
                view.hideKeyboard()
                search(term, 1)
                true
            } else {
                false
            }
        }
        binding.searchView.onClearListener = object : ClearableEditText.OnClearListener {
            override fun didClearText() = clear()
        }
    }

    /**
     * The suggestions, shown while no search is on; no paging and no footer.
     */
    fun setSuggestions(suggestions: List<ArticleUI>, animate: Boolean) {
        // Disabled so that scrolling the suggestions never requests a page.
        scrollListener.disable()
        showList(suggestions, hasMore = false, footer = false)
        if (animate) binding.articleRecycler.animateFadeIn(animateTimeDuration = 300L, startDelay = 300L)
    }

    fun showInitial(items: List<*>, hasMore: Boolean, messagesEnabled: Boolean, fromHome: Boolean) {
        // Resetting the listener starts paging over for the new result set. Items of other types
        // are dropped, and the footer is shown only when messaging is enabled and there are no
        // more pages.
        scrollListener.reset()
        showList(items.filterIsInstance<ArticleUI>(), hasMore, messagesEnabled)
        if (fromHome) binding.articleRecycler.animateFadeIn(animateTimeDuration = 300L, startDelay = 300L)
    }

    fun showMore(items: List<*>, hasMore: Boolean, messagesEnabled: Boolean) {
        // The loading row is removed before the new page is appended.
        adapter.hideLoadingMore(footer = false)
        adapter.addMoreItems(items.filterIsInstance<ArticleUI>())
        pagingDone(hasMore, messagesEnabled)
    }

    fun showLoading(searchTerm: String) {
        // The term is stored for later pages and for the offline retry.
        this.searchTerm = searchTerm
        binding.messageView.makeGone()
        adapter.clearItems()
        adapter.showLoadingMore()
        binding.articleRecycler.makeVisible()
    }

    /**
     * The get-in-touch action is offered only when messaging is enabled.
     */
    fun showEmpty(messagesEnabled: Boolean, onAsk: () -> Unit) {
        showMessage(
            ErrorView.ErrorType.NoResults(
                title = strings.getNothingFound(),
                description = if (messagesEnabled) strings.getTryBroaderTermMessage() else strings.getDocsSearchEmptyMessage(),
                errorAction = if (messagesEnabled) ErrorView.ErrorAction(strings.getGetInTouch(), onAsk) else null
            )
        )
    }

    fun showError(retry: () -> Unit) {
        showMessage(
            ErrorView.ErrorType.GeneralError(
                description = strings.getDocsSearchErrorMessage(),
                errorAction = ErrorView.ErrorAction(onButtonClick = retry)
            )
        )
    }

    fun showOffline() {
        // The offline text is the one strings gives for an IOException, and retrying searches the
        // stored term from page 1.
        showMessage(
            ErrorView.ErrorType.GeneralError(
                description = strings.getErrorMessageFor(java.io.IOException()),
                errorAction = ErrorView.ErrorAction(onButtonClick = { search(searchTerm, 1) })
            )
        )
    }

    /**
     * Leaves the search: the field is emptied and the keyboard closed.
     */
    fun dismiss() {
        // The adapter's items are left as they are.
        binding.searchView.text = null
        binding.searchView.hideKeyboard()
        binding.messageView.makeGone()
    }

    private fun showList(items: List<ArticleUI>, hasMore: Boolean, footer: Boolean) {
        binding.messageView.makeGone()
        adapter.clearItems()
        adapter.addMoreItems(items)
        pagingDone(hasMore, footer)
        binding.articleRecycler.makeVisible()
    }

    private fun pagingDone(hasMore: Boolean, footer: Boolean) {
        // With more pages the listener may ask again; otherwise paging stops and the footer is
        // added if requested.
        if (hasMore) {
            scrollListener.onLoadingFinished()
        } else {
            scrollListener.disable()
            if (footer) adapter.showFooter()
        }
    }

    private fun showMessage(errorType: ErrorView.ErrorType) {
        // The items are cleared and the list hidden, so the error view stands alone.
        adapter.clearItems()
        binding.articleRecycler.makeGone()
        binding.messageView.setErrorType(errorType).makeVisible()
    }
}
