/*
 * Routes a Beacon user to a chosen screen after the beacon is loaded. start puts the signature and
 * a serialized BeaconScreenSelector in the intent. On first creation, onCreate dispatches a
 * GetBeacon intent with both to the view model. The view model answers in one of two ways. Through
 * onStateChanged it reports a misconfiguration or a failure, and the screen shows an error view
 * whose retry button runs loadScreen again. Through onEvent it names a destination, which
 * startScreen opens before finishing this activity.
 */
package com.melvinia.beacon.internal.presentation.ui.navigate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.beacon.attachments.BaseConversationActivity
import app.beacon.binding.CustomNavigateBinding
import app.error.BeaconIntent
import app.ui.extensions.getStringExtraOrEmpty
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.viewmodel.ViewEvent
import app.viewmodel.BeaconViewModel
import app.viewmodel.ViewState
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView.ErrorAction
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView.ErrorType
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

/**
 * [CustomNavigateActivity] is a utility screen that lets the SDK developer control
 * where a Beacon user will be directed to. When this Activity receives a signature & [BeaconScreenSelector],
 * it requests the beacon and routes the user to where the BeaconScreenSelector specifies.
 *
 * Note: This activity finishes once the selected screen is opened, so pressing the back button
 * of the system will *not* return to this Activity but to the Activity you initially came from.
 */
class CustomNavigateActivity : BaseConversationActivity() {

    /**
     * The binding is built on first access, in onCreate's setContentView. NONE skips locking, so
     * it must only be touched from the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        CustomNavigateBinding.inflate(layoutInflater)
    }

    /**
     * Koin resolves the view model under the "custom_navigate" qualifier; it produces the states
     * and events handled below.
     */
    override val viewModel: BeaconViewModel by viewModel(named("custom_navigate"))

    companion object {

        /**
         * @param signature Beacon Signature
         * @param screen The specified starting screen
         */
        internal fun start(
            context: Context,
            signature: String,
            screen: BeaconScreenSelector
        ) {
            // createIntent adds only the selector, so the signature is added here and both extras
            // reach loadScreen.
            val intent = createIntent(
                context,
                screen
            ).apply {
                putExtra(BeaconActivity.KEY_SIGNATURE, signature)
            }

            context.startActivity(intent)
        }

        private fun createIntent(context: Context, screen: BeaconScreenSelector): Intent {
            return Intent(context, CustomNavigateActivity::class.java).apply {
                putExtra(BeaconActivity.BEACON_SCREEN_KEY, screen)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        // A non-null saved state means the activity was recreated, so the beacon request is not
        // dispatched a second time.
        if (savedInstanceState == null) {
            loadScreen()
        }
    }

    private fun loadScreen() {
        // Loading stays visible until an error handler hides it or startScreen finishes the
        // activity.
        binding.loadingView.makeVisible()

        // The signature is read through getStringExtraOrEmpty rather than as a nullable extra.
        val signature = intent.getStringExtraOrEmpty(BeaconActivity.KEY_SIGNATURE)
        viewModel.dispatch(
            BeaconIntent.GetBeacon(
                signature = signature,
                screenSelector = getScreenSelector(intent)
            )
        )
    }

    private fun getScreenSelector(intent: Intent): BeaconScreenSelector {
        // Without the extra the default selector is used. With it, the cast relies on the value
        // being the BeaconScreenSelector that createIntent stored.
        return if (hasScreenSelector()) {
            intent.getSerializableExtra(BeaconActivity.BEACON_SCREEN_KEY) as BeaconScreenSelector
        } else {
            BeaconScreenSelector.default()
        }
    }

    private fun hasScreenSelector(): Boolean {
        return intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)
    }

    override fun onStateChanged(state: ViewState) {
        // Only these two states change the screen; any other ViewState is ignored.
        when (state) {
            is NavigationState.MisconfigurationState -> showMisconfigurationError()
            is ViewState.Failure -> showErrorState(state)
        }
    }

    private fun showMisconfigurationError() {
        binding.loadingView.makeGone()
        // setErrorType returns the error view, so makeVisible is chained onto it.
        binding.errorView.setErrorType(ErrorType.MisconfigurationError).makeVisible()
    }

    override fun onClose() {
    }

    private fun showErrorState(state: ViewState.Failure) {
        binding.loadingView.makeGone()

        // The retry button calls loadScreen, which shows loading again and re-dispatches GetBeacon
        // with the same intent extras.
        binding.errorView.setErrorType(
            ErrorType.BeaconViewStateError(
                throwable = state.error,
                errorAction = ErrorAction(
                    onButtonClick = {
                        loadScreen()
                    }
                )
            )
        ).makeVisible()
    }

    override fun onEvent(event: ViewEvent) {
        // Each event maps to one destination screen; events of any other type are ignored.
        when (event) {
            is NavigationEvent.OpenConversations -> openConversations()
            is NavigationEvent.OpenSendMessage -> openSendMessage()
            is NavigationEvent.OpenChat -> openChat()
            is NavigationEvent.Article -> openArticle(event.articleId)
        }
    }

    private fun openChat() {
        val intent = ChatActivity.createIntent(this)
        startScreen(intent)
    }

    private fun openSendMessage() {
        val intent = SendMessageActivity.createIntent(this)
        startScreen(intent)
    }

    private fun openConversations() {
        val intent = ConversationsActivity.createIntent(this)
        startScreen(intent)
    }

    private fun openArticle(articleId: String) {
        val intent = ArticleActivity.createIntent(this, articleId)
        startScreen(intent)
    }

    /**
     * Every destination goes through here, so each one gets the same transition and finish.
     */
    private fun startScreen(intent: Intent) {
        startActivity(intent)
        // An enter animation of 0 means none; only this screen fades out.
        overridePendingTransition(0, R.anim.hs_beacon_fade_out)
        // Finishing removes this screen from the back stack, so Back from the destination skips
        // it.
        finish()
    }
}
