/*
 * A FrameLayout that shows one article's detail card and switches among loading, load-error,
 * not-found and loaded content according to the ArticleDetailState passed to bind. bind must run
 * before anything else, because it stores the state, docsOnly flag and click handlers that later
 * callbacks read through lateinit and notNull fields. For a loaded article, the web view's loading
 * callback toggles the spinner and decides whether the rating prompt appears and the container's
 * bottom margin changes. showRatingThanks puts that margin back to 0 once the thanks feedback is
 * dismissed.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.beacon.attachments.BeaconStrings
import app.beacon.binding.ArticleDetailsBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeInvisible
import app.ui.extensions.makeVisible
import app.ui.extensions.setMargins
import app.ui.extensions.setVisibleOrGone
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.ui.article.ArticleDetailState.LoadingErrorState
import com.melvinia.beacon.internal.presentation.ui.article.ArticleDetailState.LoadingState
import com.melvinia.beacon.internal.presentation.ui.article.ArticleDetailState.NotFoundState
import com.melvinia.beacon.internal.presentation.ui.article.ArticleDetailState.SuccessState
import com.melvinia.beacon.internal.presentation.ui.article.rating.ArticleRatingView
import com.melvinia.common.extensions.layoutInflater
import kotlin.properties.Delegates
import org.koin.core.component.inject

internal class ArticleDetailView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    BeaconKoinComponent {

    /**
     * Resolved lazily through Koin, so the first read of stringResolver does the lookup, and only
     * the two error paths read it.
     */
    private val stringResolverLazy = inject<BeaconStrings>()

    private val stringResolver: BeaconStrings
        get() = stringResolverLazy.value

    /**
     * Inflated with attachToParent set to true, so the child views are added to this FrameLayout
     * during construction.
     */
    private val binding = this
        .layoutInflater
        .let { ArticleDetailsBinding.inflate(it, this, true) }

    private lateinit var article: ArticleDetailState
    private var articlePos by Delegates.notNull<Int>()
    /**
     * Read by showRatingPrompt, and reading it before bind has assigned it throws
     * IllegalStateException.
     */
    private var docsOnly by Delegates.notNull<Boolean>()
    private lateinit var clickHandlers: ArticleDetailItemClicks

    private fun bindArticle(articleDetailsApi: ArticleDetailsApi) {
        binding.articleTitle.text = articleDetailsApi.name

        binding.articleWebView
            .load(
                articleApi = articleDetailsApi,
                linkClick = { clickHandlers.linkClick(it, articleDetailsApi.getAllLinkedArticleUrls()) },
                loadingCallback = { isLoading ->
                    if (isLoading) {
                        showLoading()
                    } else {
                        // Once loading finishes, the view scrolls back to the top before the
                        // content is shown.
                        binding.articleWebView.scrollTo(0, 0)
                        // The check compares against false explicitly, so a null value hides the
                        // rating view just as true does.
                        if (articleDetailsApi.deviceHasLeftFeedback == false) {
                            // showRatingThanks sets this margin back to 0 after the thanks
                            // feedback is dismissed.
                            binding.articleContainer.setMargins(marginBottom = -74)
                            showRatingPrompt()
                        } else {
                            binding.ratingView.makeGone()
                        }
                        showContent()
                    }
                }
            )
    }

    /**
     * The retry action passes the currently bound state back to reloadArticleClick.
     */
    private fun showLoadError() {
        binding.articleErrorView
            .setErrorType(ErrorView.ErrorType.ArticleDetailError(
                description = stringResolver.getDocsArticleErrorMessage(),
                errorAction = ErrorView.ErrorAction {
                    clickHandlers.reloadArticleClick(article)
                }
            ))
            .makeVisible()
        showContent()
    }

    /**
     * The go-back button calls performClick on the close button, so it ends in closeClick with the
     * bound position.
     */
    private fun showNotFoundError() {
        binding.articleErrorView
            .setErrorType(ErrorView.ErrorType.ArticleDetailError(
                description = stringResolver.getArticleNotFound(),
                errorAction = ErrorView.ErrorAction(
                    buttonText = stringResolver.getArticleNotFoundGoBack(),
                    onButtonClick = {
                        binding.articleClose.performClick()
                    }
                )
            ))
            .makeVisible()
        showContent()
    }

    private fun showLoading() {
        // The web view is made invisible rather than gone, so it keeps its place in the layout
        // while the spinner shows.
        binding.articleWebView.makeInvisible()
        binding.articleErrorView.makeGone()
        binding.articleLoadingView.makeVisible()
    }

    /**
     * This does not touch the error view, so the error paths make it visible before they call
     * this.
     */
    private fun showContent() {
        binding.articleWebView.makeVisible()
        binding.articleLoadingView.makeGone()
    }

    private fun showRatingPrompt() {
        binding.ratingView.bind(
            docsOnly,
            ArticleRatingView.RatingViewClicks(
                positiveClick = { clickHandlers.positiveRatingClick(article) },
                negativeClick = { clickHandlers.negativeRatingClick(article) },
                onSearchClick = { clickHandlers.onKeepSearchingClick(article) },
                onTalkClick = { clickHandlers.onTalkToUsClick(article) }
            )
        )
    }

    fun bind(
        article: ArticleDetailState,
        articlePos: Int,
        docsOnly: Boolean,
        clickHandlers: ArticleDetailItemClicks
    ) {
        this.article = article
        this.articlePos = articlePos
        this.docsOnly = docsOnly
        this.clickHandlers = clickHandlers

        // This is set again on every bind, because the view can be bound more than once.
        binding.ratingView.setTouchForwardingContainer(binding.articleContainer)
        binding.articleClose.setOnClickListener { clickHandlers.closeClick(articlePos) }

        // The card stays hidden only while the state is LoadingState.
        binding.articleCardView.setVisibleOrGone(article !is LoadingState)

        // SuccessState only starts the web view load, and that load's callback then drives the
        // loading and content toggles.
        when (article) {
            is LoadingState -> showLoading()
            is LoadingErrorState -> showLoadError()
            is NotFoundState -> showNotFoundError()
            is SuccessState -> bindArticle(article.detailsApi)
        }
    }

    /**
     * Chained calls on the rating view: the thanks feedback is shown, and the dismissal callback
     * restores the bottom margin that bindArticle changed.
     */
    fun showRatingThanks() {
        binding.ratingView
            .showThanksFeedback()
            .dismissThanksFeedback {
                binding.articleContainer.setMargins(marginBottom = 0)
            }
    }

    fun resetRatingView() {
        binding.ratingView.reset()
    }

    /**
     * closeClick receives the bound position, while the reload and rating callbacks receive the
     * bound article state.
     */
    data class ArticleDetailItemClicks(
        val closeClick: (Int) -> Unit,
        val linkClick: (String, Map<String, String>) -> Unit,
        val reloadArticleClick: (ArticleDetailState) -> Unit,
        val positiveRatingClick: (ArticleDetailState) -> Unit,
        val negativeRatingClick: (ArticleDetailState) -> Unit,
        val onKeepSearchingClick: (ArticleDetailState) -> Unit,
        val onTalkToUsClick: (ArticleDetailState) -> Unit
    )

    companion object

}
