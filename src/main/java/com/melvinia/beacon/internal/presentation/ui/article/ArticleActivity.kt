/*
 * Shows articles as a card stack driven by the view model bound under the "article" qualifier.
 * Back presses and card clicks become ArticleAction values dispatched to that view model.
 * renderState draws ArticleViewState into the adapter, or on LoadFromIntent reads the article id
 * extra and dispatches OpenArticle. handleEvent turns ArticleScreenResult events into finishing
 * the screen, finishing with a rating result, or fading the stack back in. createIntent and
 * getRatingDestination are the helpers callers use to start the screen and read its result.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import app.error.ArticleAction
import app.error.ArticleViewState
import app.beacon.attachments.BaseConversationActivity
import app.beacon.binding.ArticleBinding
import com.melvinia.beacon.internal.presentation.ui.home.HomeTab
import com.melvinia.beacon.ui.R
import app.ui.extensions.animateFadeIn
import app.ui.extensions.finishWithResultBundle
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.viewmodel.ViewEvent
import app.viewmodel.BeaconViewModel
import app.viewmodel.ViewState

internal class ArticleActivity : BaseConversationActivity() {

    override val viewModel: BeaconViewModel by viewModel(named("article"))

    /**
     * Inflated on first access without locking, which relies on every access happening on the main
     * thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ArticleBinding.inflate(layoutInflater) }

    /**
     * renderViewState reads this, so setupAdapter must assign it before any ArticleViewState is
     * rendered.
     */
    private lateinit var articleDetailsAdapter: ArticleListAdapter

    override fun provideViewModel() = viewModel

    override fun onSetup() {
        // no-op
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        setupAdapter()
    }

    /**
     * Back closes the top card; the last card closes the screen.
     */
    override fun onBackPressed() = provideViewModel().dispatch(ArticleAction.CloseArticle)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun loadArticleFromIntent() {
        // A missing extra throws IllegalArgumentException, so the screen must be started with an
        // intent carrying INTENT_ARTICLE_ID, as createIntent builds.
        val articleId = intent.getStringExtra(INTENT_ARTICLE_ID)
            ?: throw IllegalArgumentException("ArticleId cannot be null")

        loadArticle(articleId)
    }

    override fun handleEvent(event: ViewEvent) {
        // Events of other types match no branch and are ignored.
        when (event) {
            is ArticleScreenResult.CloseScreenDismissed -> finishActivity()

            is ArticleScreenResult.CloseScreenWithRatingResult -> {
                val extras = Bundle().also {
                    // The chosen HomeTab travels back as a Serializable extra, which
                    // getRatingDestination reads on the caller side.
                    it.putSerializable(RESULT_RATING_DESTINATION_TAB, event.selectedTab)
                }
                // RESULT_CODE_RATING lets the caller tell this rating finish apart from other
                // results.
                finishWithResultBundle(RESULT_CODE_RATING, extras)
            }

            is ArticleScreenResult.CloseScreenBackPressed -> fadeInCardStack()
        }
    }

    override fun renderState(state: ViewState) {
        // States of any other type are ignored.
        when (state) {
            is ArticleViewState -> renderViewState(state)
            is ViewState.LoadFromIntent -> loadArticleFromIntent()
        }
    }

    private fun renderViewState(viewState: ArticleViewState) {
        articleDetailsAdapter.setDocsOnly(viewState.isDocsOnly)
        articleDetailsAdapter.submitList(viewState.articles)
    }

    private fun setupAdapter() {
        with(binding) {
            // Each card callback maps to exactly one ArticleAction; linkClick forwards the URL and
            // the linked article ids unchanged inside OpenArticleLink.
            articleDetailsAdapter = ArticleListAdapter(
                ArticleDetailView.ArticleDetailItemClicks(
                    closeClick = { provideViewModel().dispatch(ArticleAction.CloseArticle) },
                    linkClick = { url, linkedArticleIds ->
                        provideViewModel().dispatch(
                            ArticleAction.OpenArticleLink(
                                url,
                                linkedArticleIds
                            )
                        )
                    },
                    reloadArticleClick = { provideViewModel().dispatch(ArticleAction.ReloadArticle) },
                    positiveRatingClick = { provideViewModel().dispatch(ArticleAction.SendPositiveRating(it)) },
                    negativeRatingClick = { provideViewModel().dispatch(ArticleAction.SendNegativeRating(it)) },
                    onKeepSearchingClick = { provideViewModel().dispatch(ArticleAction.RatingEscalationSearch) },
                    onTalkToUsClick = { provideViewModel().dispatch(ArticleAction.RatingEscalationTalk) }
                )
            )

            cardStackView.adapter = articleDetailsAdapter
        }
    }

    private fun fadeInCardStack() {
        binding.cardStackView.animateFadeIn()
    }

    /**
     * Finishes without setting a result, unlike the rating branch of handleEvent.
     */
    override fun finishActivity() = finish()

    private fun loadArticle(articleId: String) =
        provideViewModel().dispatch(ArticleAction.OpenArticle(articleId))

    companion object {
        const val INTENT_ARTICLE_ID = "com.melvinia.beacon.ui.ARTICLE_ID"
        const val RESULT_CODE_RATING = 2002
        private const val RESULT_RATING_DESTINATION_TAB = "com.melvinia.beacon.ui.RATING_DESTINATION_TAB"

        // The id is stored under INTENT_ARTICLE_ID, the extra that loadArticleFromIntent requires.
        fun createIntent(context: Context, articleId: String): Intent {
            return Intent(context, ArticleActivity::class.java).apply {
                putExtra(INTENT_ARTICLE_ID, articleId)
            }
        }

        // Returns null when data is null, when the extra is absent, or when it is not a HomeTab,
        // as after a finish without a rating.
        fun getRatingDestination(data: Intent?): HomeTab? =
            data?.getSerializableExtra(RESULT_RATING_DESTINATION_TAB) as? HomeTab
    }
}
