/*
 * Shows the screen that ends a chat or a sent message: an icon, a header, an optional description,
 * a return-home button and an optional secondary button. Each public render method takes its icon
 * and text from the injected BeaconStrings and passes them to renderIconHeaderAndDescription. It
 * then shows or hides the secondary button and attaches the caller's click callbacks. Button
 * colors and the return-home label are set in onFinishInflate, which Android calls only when the
 * view is inflated from XML. A later render call overwrites the state left by an earlier one.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import app.beacon.binding.EndedBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.applyButtonColors
import app.ui.extensions.makeGone
import app.ui.extensions.makeInvisible
import app.ui.extensions.makeVisible
import app.ui.extensions.setDebouncedClickListener

import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.layoutInflater

import org.koin.core.component.inject

internal class EndedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleRes), BeaconKoinComponent {

    /**
     * Koin's inject is lazy, so the strings and colors are resolved on first use, such as in
     * onFinishInflate or a render call.
     */
    private val stringResolver by inject<BeaconStrings>()
    private val colors by inject<BeaconColors>()

    /**
     * Inflated with attachToParent set to true, so the layout's views become children of this
     * RelativeLayout while it is being constructed, before onFinishInflate runs.
     */
    private val binding: EndedBinding = EndedBinding.inflate(layoutInflater, this, true)

    private fun applyStrings() {
        binding.returnHomeButton.text = stringResolver.getChatEndCalloutLink()
    }

    private fun applyColors() {
        binding.returnHomeButton.applyButtonColors(colors)
    }

    /**
     * Shared first step of all four render methods. It makes the view visible, swaps the icon,
     * resets the icon tint, sets the header and decides whether the description appears.
     */
    private fun renderIconHeaderAndDescription(
        @DrawableRes iconId: Int,
        header: String,
        description: String
    ) {
        makeVisible()
        binding.icon.setImageDrawable(ContextCompat.getDrawable(context, iconId))
        // The success paths tint their tick after this; any other icon shows untinted.
        ImageViewCompat.setImageTintList(binding.icon, null)

        binding.headerText.text = header
        // For example, renderChatEndedSuccessfully with showEmailTranscriptMessage false passes
        // "", so the description view is hidden instead of showing blank text. A non-empty
        // description is shown again even if an earlier call hid it.
        if (description.isEmpty()) {
            binding.descriptionText.makeInvisible()
        } else {
            binding.descriptionText.text = description
            binding.descriptionText.makeVisible()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        applyColors()
        applyStrings()
    }

    /**
     * Used when the user leaves before an agent is assigned: sad icon, unassigned heading and the
     * waiting message, with no secondary button.
     */
    fun renderAgentNotAssignedUserLeft(returnHomeClick: () -> Unit) {
        renderIconHeaderAndDescription(
            R.drawable.hs_beacon_ic_emoji_sad,
            stringResolver.getChatEndUnassignedHeading(),
            stringResolver.getChatEndWaitingMessage())

        binding.secondaryButton.makeGone()

        // Each render call attaches the callback it receives, so return-home runs whatever the
        // most recent caller supplied.
        binding.returnHomeButton.setDebouncedClickListener {
            returnHomeClick()
        }

        makeVisible()
    }


    /**
     * Same layout as renderAgentNotAssignedUserLeft, except that the description is the unassigned
     * message instead of the waiting message.
     */
    fun renderChatWasNotAssigned(returnHomeClick: () -> Unit) {
        renderIconHeaderAndDescription(
            R.drawable.hs_beacon_ic_emoji_sad,
            stringResolver.getChatEndUnassignedHeading(),
            stringResolver.getChatEndUnassignedMessage())

        binding.secondaryButton.makeGone()

        binding.returnHomeButton.setDebouncedClickListener {
            returnHomeClick()
        }

        makeVisible()
    }

    fun renderChatEndedSuccessfully(
        showEmailTranscriptMessage: Boolean,
        showViewConversationButton: Boolean,
        returnHomeClick: () -> Unit,
        viewConversationClick: () -> Unit
    ) {
        // An empty string here makes renderIconHeaderAndDescription hide the description, so only
        // the heading appears under the tick.
        val message = if (showEmailTranscriptMessage) stringResolver.getChatEndCalloutMessage() else ""
        renderIconHeaderAndDescription(
            R.drawable.hs_beacon_chat_ic_tick,
            stringResolver.getChatEndCalloutHeading(),
            message
        )

        // Tint the tick icon with the success color.
        ImageViewCompat.setImageTintList(
            binding.icon,
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.hs_beacon_chat_tick_success_color))
        )

        // The view-conversation button is shown and wired only when asked for, and is hidden
        // otherwise, so a button left visible by an earlier render does not carry over.
        if (showViewConversationButton) {
            binding.secondaryButton.text = stringResolver.getViewConversation()
            binding.secondaryButton.makeVisible()
            binding.secondaryButton.setDebouncedClickListener {
                viewConversationClick()
            }
        } else {
            binding.secondaryButton.makeGone()
        }

        binding.returnHomeButton.setDebouncedClickListener {
            returnHomeClick()
        }

        makeVisible()
    }

    fun renderConversationSentSuccessfully(
        showPreviousMessageButton: Boolean,
        returnHomeClick: () -> Unit,
        showPreviousMessagesClick: () -> Unit
    ) {
        // Three strings are joined with single spaces into one description. The previous-messages
        // text ends this sentence and is also used as the secondary button's label below.
        val message = "${stringResolver.getMessageConfirmationText()} ${stringResolver.getViewAndUpdateMessage()} ${stringResolver.getPreviousMessages()}"
        renderIconHeaderAndDescription(
            R.drawable.hs_beacon_chat_ic_tick,
            stringResolver.getWeAreOnIt(),
            message
        )

        // Tint the tick icon with the success color.
        ImageViewCompat.setImageTintList(
            binding.icon,
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.hs_beacon_chat_tick_success_color))
        )

        binding.returnHomeButton.setDebouncedClickListener {
            returnHomeClick()
        }

        // This method does not call makeVisible at the end. The view is shown by
        // renderIconHeaderAndDescription at the start.
        if (showPreviousMessageButton) {
            binding.secondaryButton.text = stringResolver.getPreviousMessages()
            binding.secondaryButton.setDebouncedClickListener {
                showPreviousMessagesClick()
            }
            binding.secondaryButton.makeVisible()
        } else {
            binding.secondaryButton.makeGone()
        }
    }
}
