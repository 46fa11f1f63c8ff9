/*
 * Builds a chooser screen that offers an email option, an optional chat option, an optional
 * previous-messages button and an agents header. The binding inflates its layout straight into
 * this LinearLayout. Once inflation finishes, and again on every showOptions call, setup fills the
 * text from BeaconStrings and applies BeaconColors. The host wires actions through
 * setClickListeners and controls visibility through showOptions, which either staggers fade-in
 * animations or sets visibility directly.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.graphics.ColorUtils
import app.empty.AgentsUi
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import app.beacon.binding.AskChooserBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.animateFadeIn
import app.ui.extensions.animateFadeOut
import app.ui.extensions.applyBackgroundColor
import app.ui.extensions.applyImageTint
import app.ui.extensions.applyMutedTextColor
import app.ui.extensions.applyTextColor
import app.ui.extensions.makeVisible
import app.ui.extensions.setVisibleOrGone
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.common.extensions.getLayoutInflater
import org.koin.core.component.inject

internal class AskChooserView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr),
    BeaconKoinComponent {
    // Passing true attaches the inflated views as children of this view, so no separate addView
    // call is needed.
    private val binding: AskChooserBinding = AskChooserBinding.inflate(getLayoutInflater(), this, true)
    // Both dependencies are injected lazily through BeaconKoinComponent, so they are first
    // resolved when setup runs.
    private val stringResolver by inject<BeaconStrings>()
    private val colors by inject<BeaconColors>()

    // This is an alpha value on the 0–255 scale, so 128 gives about half opacity.
    private val tintAlpha = 128

    // Setup can run more than once, because it only overwrites text, colors and the agents config;
    // it adds no listeners or views.
    private fun setup() {
        bindText()
        applyColors()
        binding.agents.setConfig(AgentsView.Config.AdaptiveMode.HEADER)
    }

    private fun applyColors() {
        tintImage(binding.chooseEmailImage, colors)
        tintImage(binding.chooseChatImage, colors)

        binding.toolBarExtension.applyBackgroundColor(colors)
        binding.toolBarExtensionBehindMessage.applyBackgroundColor(colors)

        binding.title.applyTextColor(colors)
        binding.subTitle.applyMutedTextColor(colors)
    }

    // The foreground tint comes from applyImageTint. The background tint reuses the status bar
    // color at reduced alpha.
    private fun tintImage(
        imageView: ImageView,
        colors: BeaconColors,
    ) {
        imageView.applyImageTint(this.colors)

        // The background tint keeps the RGB of statusBarColor and replaces its alpha with tintAlpha.
        val alphaColor =
            ColorUtils.setAlphaComponent(
                colors.statusBarColor,
                tintAlpha,
            )

        imageView.backgroundTintList = ColorStateList.valueOf(alphaColor)
    }

    private fun bindText() {
        binding.title.text = stringResolver.getWereHereToHelp()
        binding.subTitle.text = stringResolver.getWhatMethodWorks()
        binding.previousMessagesButton.text = stringResolver.getPreviousMessages()

        binding.chooseChatTitle.text = stringResolver.getChatButtonLabel()
        binding.chooseChatDescription.text = stringResolver.getChatButtonDescription()
        binding.chooseChatImage.contentDescription = stringResolver.getChatButtonLabel()

        binding.chooseEmailTitle.text = stringResolver.getMessageButtonLabel()
        binding.chooseEmailDescription.text = stringResolver.getNoTimeToWaitAround()
        binding.chooseEmailImage.contentDescription = stringResolver.getMessageButtonLabel()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setup()
    }

    // These click handlers ignore the clicked view and only invoke the callback they were given.
    private fun handlePreviousMessageClick(
        previousMessageOnClick: () -> Unit,
        view: View,
    ) {
        previousMessageOnClick.invoke()
    }

    private fun handleChatClick(
        chatOnClick: () -> Unit,
        view: View,
    ) {
        chatOnClick.invoke()
    }

    private fun handleMessageClick(
        messageOnClick: () -> Unit,
        view: View,
    ) {
        messageOnClick.invoke()
    }

    // When shouldAnimate is false, the callback from renderAgents leaves each agent view
    // untouched.
    private fun animateView(
        shouldAnimate: Boolean,
        view: View,
    ) {
        if (shouldAnimate) {
            view.animateFadeIn(animateTimeDuration = 300L, startDelay = 300L)
        }
    }

    // Each call replaces the listeners from any previous call. Until this is called, the three
    // buttons do nothing.
    fun setClickListeners(
        messageOnClick: () -> Unit,
        chatOnClick: () -> Unit,
        previousMessageOnClick: () -> Unit,
    ) {
        with(binding) {
            previousMessagesButton.setOnClickListener { view -> handlePreviousMessageClick(previousMessageOnClick, view) }
            chatChooseChat.setOnClickListener { view -> handleChatClick(chatOnClick, view) }
            chooseEmail.setOnClickListener { view -> handleMessageClick(messageOnClick, view) }
        }
    }

    // Calls setup first, so the text and colors are current before anything becomes visible.
    fun showOptions(
        showChat: Boolean,
        showPreviousMessage: Boolean,
        agents: AgentsUi,
        shouldAnimate: Boolean,
    ) {
        setup()
        binding.agents.renderAgents(agents, { view -> animateView(shouldAnimate, view) })
        if (shouldAnimate) {
            binding.title.animateFadeIn(animateTimeDuration = 300L, startDelay = 300L)
            binding.subTitle.animateFadeIn(animateTimeDuration = 300L, startDelay = 300L)

            // This sets the stagger: title and subtitle start at 300 ms, the email card at 400,
            // the chat card at 500 and previous messages at 700, each fading over 300 ms.
            val durationOnSecondItem = 400L
            val transitionFromDp = 15

            // Converts 15 dp to pixels for the slide-in offset; for example, a density of 2.0
            // gives 30 px.
            val transitionFromPix = (transitionFromDp * resources.displayMetrics.density)
            binding.chooseEmailContainer.animateFadeIn(
                animateTimeDuration = 300L,
                startDelay = durationOnSecondItem,
                translationY = transitionFromPix,
            )
            binding.chatChooseChatContainer.animateFadeIn(
                showChat,
                300L,
                durationOnSecondItem + 100,
                transitionFromPix,
            )
            binding.previousMessagesButton.animateFadeIn(
                showPreviousMessage,
                300L,
                durationOnSecondItem + 300,
            )
        } else {
            binding.title.makeVisible()
            binding.subTitle.makeVisible()
            // In the non-animated path the email card is always shown, whatever the flags say.
            binding.chooseEmailContainer.setVisibleOrGone(true)
            // Only animate the chat card when its visibility actually changes
            val chatContainer = binding.chatChooseChatContainer
            // If showChat is true and the card is already visible, neither branch runs and the
            // card stays as it is.
            if (showChat && chatContainer.visibility != View.VISIBLE) {
                chatContainer.animateFadeIn()
            } else if (!showChat && chatContainer.visibility == View.VISIBLE) {
                chatContainer.animateFadeOut()
            }
            // This is set directly without animation, so the button appears or disappears at once.
            binding.previousMessagesButton.setVisibleOrGone(showPreviousMessage)
        }
    }
}
