/*
 * Keeps the article screen's stack of cards in articleStates and republishes it as an
 * ArticleViewState after every change. reduce maps actions to work: loading goes through
 * LoadArticleLambda, which asks articleCache first and otherwise fetches on backgroundContext, and
 * ratings go through SubmitFeedbackLambda. Every change passes through publishStates, which also
 * stores each loaded card in articleCache. mergeState decides whether a new state replaces the top
 * card or is pushed. Leaving the screen is signalled through ArticleScreenResult events.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import app.article.ArticleDetailsFetcher
import app.article.ArticleFeedbackSubmitter
import app.article.ArticleFeedbackSubmitter.ArticleFeedback
import app.article.ArticleFeedbackSubmitter.FeedbackResult
import app.article.links.UrlResolver
import app.beacon.attachments.CustomTabsLauncher
import app.error.ArticleAction
import app.error.ArticleViewState
import app.viewmodel.Action
import app.viewmodel.BaseViewModel
import app.viewmodel.ViewState
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.presentation.ui.article.ArticleDetailState.SuccessState
import com.melvinia.beacon.internal.presentation.ui.home.HomeTab
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The article screen's reducer: a stack of article cards, the top one last. Links to docs
 * articles push a new card, closing pops the top one; ratings go to the feedback endpoint.
 */
internal class ArticlePresenter(
    val articleDetailsFetcher: ArticleDetailsFetcher,
    val feedbackSubmitter: ArticleFeedbackSubmitter,
    private val urlResolver: UrlResolver,
    private val customTabsLauncher: CustomTabsLauncher,
    private val datastore: BeaconDatastore
) : BaseViewModel() {

    /**
     * Network work from LoadArticleLambda and sendFeedback runs here, and state changes return to
     * the Main scope.
     */
    val backgroundContext: CoroutineContext = Dispatchers.IO
    /**
     * SupervisorJob keeps one failed load or rating from cancelling the rest, and
     * ArticleCoroutineErrorHandler posts the failure as the screen state.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + ArticleCoroutineErrorHandler(this))

    /**
     * Loaded articles, kept while a card shows them, so opening one again needs no request.
     */
    val articleCache = ArticleStateStore()

    @Volatile
    var articleStates: List<ArticleDetailState> = emptyList()
        private set

    /**
     * The screen starts by reading the article id from its intent.
     */
    override val initialState: ViewState
        get() = ViewState.LoadFromIntent

    override fun reduce(action: Action, viewState: ViewState) {
        when (action) {
            is ArticleAction.OpenArticle -> loadArticle(action.articleId)
            is ArticleAction.OpenArticleLink -> openLink(action.url, action.linkedArticleUrls)
            is ArticleAction.ReloadArticle -> articleStates.lastOrNull()?.let {
                loadArticle(it.requestedArticleId, forceUpdate = true)
            }
            is ArticleAction.CloseArticle -> closeArticle()
            is ArticleAction.SendPositiveRating -> sendFeedback(action.article, positive = true)
            is ArticleAction.SendNegativeRating -> sendFeedback(action.article, positive = false)
            is ArticleAction.RatingEscalationSearch ->
                emitEvent(ArticleScreenResult.CloseScreenWithRatingResult(HomeTab.ANSWER))
            is ArticleAction.RatingEscalationTalk ->
                emitEvent(ArticleScreenResult.CloseScreenWithRatingResult(HomeTab.ASK))
        }
    }

    /**
     * Every open or reload shows a loading card first, unless the cache supplies the article.
     */
    private fun loadArticle(articleId: String, forceUpdate: Boolean = false) {
        scope.launch {
            LoadArticleLambda(forceUpdate, this@ArticlePresenter, articleId, true).runInScope(this)
        }
    }

    private fun openLink(url: String, linkedArticleUrls: Map<String, String>) {
        when (val resolved = urlResolver.parseUrl(url, linkedArticleUrls)) {
            is UrlResolver.ResolvedUrl.LoadArticle -> loadArticle(resolved.articleId)
            is UrlResolver.ResolvedUrl.LoadExternalLink -> customTabsLauncher.launch(resolved.url)
            is UrlResolver.ResolvedUrl.Unresolved -> Timber.w("Can't open link $url")
        }
    }

    private fun closeArticle() {
        val top = articleStates.lastOrNull()
        // With one card or none, the whole screen is dismissed and the stack is left as it is.
        // Otherwise the top card's id is released in articleCache, the card is popped and a back
        // event is sent.
        if (top == null || articleStates.size == 1) {
            emitEvent(ArticleScreenResult.CloseScreenDismissed)
            return
        }
        articleCache.release(top.requestedArticleId)
        publishStates(articleStates.dropLast(1))
        emitEvent(ArticleScreenResult.CloseScreenBackPressed)
    }

    private fun sendFeedback(article: ArticleDetailState, positive: Boolean) {
        // Only a loaded card can be rated; any other state is ignored.
        val success = article as? SuccessState ?: return
        val articleId = success.detailsApi.id
        val requestedId = success.requestedArticleId
        val feedback = if (positive) {
            ArticleFeedback.Positive(articleId, requestedId)
        } else {
            ArticleFeedback.Negative(articleId, requestedId)
        }
        // The sending flag is published before the request starts.
        updateArticle(requestedId) { it.copy(feedbackInfo = it.feedbackInfo.copy(isSendingFeedback = true)) }
        scope.launch {
            val result = kotlinx.coroutines.withContext(backgroundContext) {
                SubmitFeedbackLambda(this@ArticlePresenter, feedback).runInScope(this)
            }
            // The result is applied by requested id, so a card closed in the meantime is simply
            // not found. On success the details are marked as rated, so deriveFeedbackInfo reports
            // hasLeftFeedBack, and the flags are reset.
            updateArticle(requestedId) {
                when (result) {
                    is FeedbackResult.FeedbackSuccess -> it.copy(
                        detailsApi = it.detailsApi.copy(deviceHasLeftFeedback = true),
                        feedbackInfo = SuccessState.ArticleFeedbackInfoUiState()
                    )
                    // Already rated from this device: shown as sent.
                    is FeedbackResult.FeedbackConflict -> it.copy(
                        feedbackInfo = SuccessState.ArticleFeedbackInfoUiState(errorSendingFeedback = true, ignoreError = true)
                    )
                    is FeedbackResult.FeedbackError -> it.copy(
                        feedbackInfo = SuccessState.ArticleFeedbackInfoUiState(errorSendingFeedback = true)
                    )
                }
            }
        }
    }

    /**
     * Every SuccessState with that requested id is updated, so two cards of one article change
     * together. Other states stay as they are, and the whole stack is published again.
     */
    private fun updateArticle(requestedArticleId: String, update: (SuccessState) -> SuccessState) {
        publishStates(articleStates.map {
            if (it is SuccessState && it.requestedArticleId == requestedArticleId) update(it) else it
        })
    }

    /**
     * The card stack with the given state on top: it replaces the top card when that card shows
     * the same request (its loading or an earlier result), else it is pushed. A state from the
     * cache is always pushed, as a new card of an article already loaded.
     */
    fun mergeState(
        states: List<ArticleDetailState>,
        state: ArticleDetailState,
        fromCache: Boolean = false
    ): List<ArticleDetailState> {
        // The cache path skips the top-card check, so opening a cached article from its own card
        // stacks a second card. retain is called for the pushed card's id.
        if (fromCache) {
            articleCache.retain(state.requestedArticleId)
            return states + state
        }
        val top = states.lastOrNull()
        // With [A loading] on top and A's success arriving, the stack becomes [A success]; with
        // [A] and a new B, it becomes [A, B].
        return if (top != null && top.requestedArticleId == state.requestedArticleId) {
            states.dropLast(1) + state
        } else {
            states + state
        }
    }

    /**
     * Cards are stored in the cache on every publish, not only after a fetch. isDocsOnly is true
     * when messaging is off.
     */
    fun publishStates(states: List<ArticleDetailState>) {
        articleStates = states
        states.filterIsInstance<SuccessState>().forEach { articleCache.store(it) }
        postState(ArticleViewState(isDocsOnly = !datastore.messagingEnabled, articles = states))
    }
}
