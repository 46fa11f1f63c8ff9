/*
 * Binds the chat activity's rating panel to an MVI view model. Every click, focus change and text
 * edit becomes a ChatRatingIntent. The view model answers with ChatRatingViewState for render and
 * one-off ChatRatingEvents for reactTo. setAssignedAgent starts the flow, handleCloseScreen sends
 * back presses through it, and saveViewState/restoreViewState carry it across recreation. The
 * final ChatRatingResult leaves through eventLiveData wrapped in an Event, and instances are made
 * only by the from factory.
 */
package app.rating

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.beacon.attachments.BeaconStrings
import app.beacon.binding.ChatActivityBinding
import app.chat.events.AuthorUi
import app.di.BeaconKoinComponent
import app.ui.extensions.hideKeyboard
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import com.melvinia.beacon.internal.presentation.inject.modules.CustomView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatHeaderTransitioner
import com.melvinia.common.lifecycle.Event
import com.melvinia.common.mvi.MviView
import com.melvinia.common.mvi.MviViewModel
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * The rating panel of an ended chat: great / ok / bad, optional feedback, then a confirmation.
 * When the flow closes, [eventLiveData] carries its result to the chat screen.
 */
internal class ChatRatingView private constructor(
  private val binding: ChatActivityBinding,
  private val transitioner: ChatHeaderTransitioner,
) : MviView<ChatRatingIntent, ChatRatingViewState, ChatRatingEvent>, BeaconKoinComponent {

  /**
   * Resolved by Koin under the CustomView.CHAT_RATING qualifier; inject is lazy, so it is created
   * on first use.
   */
  override val viewModel: MviViewModel<ChatRatingIntent, ChatRatingViewState, ChatRatingEvent>
    by inject(named(CustomView.CHAT_RATING))
  private val stringResolver by inject<BeaconStrings>()

  /**
   * Only this class posts results; outside code gets the read-only eventLiveData.
   */
  private val mutableEventLiveData = MutableLiveData<Event<ChatRatingResult>>()
  val eventLiveData: LiveData<Event<ChatRatingResult>> get() = mutableEventLiveData

  /**
   * Wires every listener once, at construction. Button labels and the hint come from BeaconStrings
   * rather than from the layout.
   */
  init {
    binding.apply {
      ratingFeedbackEditMode.hint = stringResolver.getChatRatingCommentsPlaceholder()
      btnDone.text = stringResolver.getChatRatingButton()
      btnNoThanks.text = stringResolver.getRatingButtonSkip()
      positiveRating.setOnClickListener { viewModel.interpret(ChatRatingIntent.PositiveRatingIntent) }
      neutralRating.setOnClickListener { viewModel.interpret(ChatRatingIntent.NeutralRatingIntent) }
      negativeRating.setOnClickListener { viewModel.interpret(ChatRatingIntent.NegativeRatingIntent) }
      // Only gaining focus sends AddFeedbackIntent; losing focus sends nothing.
      ratingFeedbackEditMode.setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus) viewModel.interpret(ChatRatingIntent.AddFeedbackIntent)
      }
      // Fires on every edit, so the view model sees each keystroke. A null Editable is passed on
      // as null text.
      ratingFeedbackEditMode.doAfterTextChanged {
        viewModel.interpret(ChatRatingIntent.FeedbackTextChanged(it?.toString()))
      }
      btnDone.setOnClickListener {
        // The sent text is read from the field at click time, not taken from the last
        // FeedbackTextChanged.
        viewModel.interpret(ChatRatingIntent.SendRating(ratingFeedbackEditMode.text?.toString()))
      }
      btnNoThanks.setOnClickListener { viewModel.interpret(ChatRatingIntent.CancelRatingIntent) }
      ratingConfirmationView.button.setOnClickListener {
        viewModel.interpret(ChatRatingIntent.RatingConfirmedIntent)
      }
    }
  }

  /**
   * The header switches to its ended look before the rating flow is started for this agent.
   */
  fun setAssignedAgent(agent: AuthorUi) {
    transitioner.onChatEnded()
    viewModel.interpret(ChatRatingIntent.Rating(agent))
  }

  /**
   * Leaving the screen while rating: asks before discarding what is not sent yet.
   */
  fun handleCloseScreen() {
    viewModel.interpret(ChatRatingIntent.BackPressedIntent)
  }

  /**
   * The view model writes its own state into the Bundle; the view adds nothing.
   */
  fun saveViewState(outState: Bundle) {
    viewModel.saveViewState(outState)
  }

  fun restoreViewState(savedInstanceState: Bundle) {
    viewModel.restoreViewState(savedInstanceState)
  }

  override fun render(state: ChatRatingViewState) = with(binding) {
    // The parent of chatRatingViewBackground is the whole panel, so showing or hiding it covers
    // the form and the confirmation together.
    val panel = chatRatingViewBackground.parent as View
    when (state.statusUpdate) {
      // Idle and skipped states show no panel at all.
      RatingState.IDLE, RatingState.RATING_SKIPPED -> panel.makeGone()
      RatingState.RATING,
      RatingState.ADDING_FEEDBACK_COLLAPSED,
      RatingState.ADDING_FEEDBACK_EXPANDED -> {
        panel.makeVisible()
        // The confirmation stays hidden while rating, so only the form is on screen.
        ratingConfirmationView.root.makeGone()
        ratingViewTitle.text =
          stringResolver.getChatRatingLabelMessage(state.assignedAgent?.displayName)
        // With no agent, the avatar keeps whatever it last showed.
        state.assignedAgent?.let {
          chatRatingAssignedAgent.renderAvatarOrInitials(it.displayInitials, it.photo)
        }
        // At most one rating button is selected, and a null rating selects none.
        positiveRating.isSelected = state.rating == ChatRatingViewState.RatingValue.POSITIVE
        neutralRating.isSelected = state.rating == ChatRatingViewState.RatingValue.NEUTRAL
        negativeRating.isSelected = state.rating == ChatRatingViewState.RatingValue.NEGATIVE
        // Both conditions must hold. For example, a POSITIVE rating with submitButtonEnabled false
        // gives a disabled button, and a null rating always disables it.
        btnDone.isEnabled = state.rating != null && state.submitButtonEnabled
        // The counter shows only past the warning threshold; counterColor is a colour resource id,
        // resolved here through ContextCompat.
        if (state.hasReachedFeedbackMaxCountWarningThreshold) {
          ratingFeedbackCharCount.text = state.remainingFeedbackChars.toString()
          ratingFeedbackCharCount.setTextColor(
            ContextCompat.getColor(root.context, state.counterColor)
          )
          ratingFeedbackCharCount.makeVisible()
        } else {
          ratingFeedbackCharCount.makeGone()
        }
      }
      // The keyboard is closed and the confirmation appears; the form views are left as they were.
      RatingState.RATING_SENT -> {
        panel.makeVisible()
        ratingFeedbackEditMode.hideKeyboard()
        ratingConfirmationView.root.makeVisible()
      }
    }
    // A skipped rating has nothing to confirm: the flow closes at once.
    if (state.statusUpdate == RatingState.RATING_SKIPPED) {
      // This runs on every render of a skipped state, so each such render sends
      // RatingConfirmedIntent again.
      viewModel.interpret(ChatRatingIntent.RatingConfirmedIntent)
    }
  }

  /**
   * Events act once, while render redraws from the full state. ShowRatingView shows the panel
   * without waiting for a state.
   */
  override fun reactTo(event: ChatRatingEvent) {
    when (event) {
      ChatRatingEvent.ShowRatingView -> (binding.chatRatingViewBackground.parent as View).makeVisible()
      ChatRatingEvent.ShowDiscardDialog -> showDiscardDialog()
      is ChatRatingEvent.Close -> mutableEventLiveData.value = Event(event.output)
    }
  }

  /**
   * The message and the positive button use the same string. Dismissing the dialog by back or an
   * outside tap sends neither intent, because no cancel listener is set.
   */
  private fun showDiscardDialog() {
    AlertDialog.Builder(binding.root.context)
      .setMessage(stringResolver.getDiscard())
      .setPositiveButton(stringResolver.getDiscard()) { _, _ ->
        viewModel.interpret(ChatRatingIntent.ConfirmDiscardClickedIntent)
      }
      .setNegativeButton(android.R.string.cancel) { _, _ ->
        viewModel.interpret(ChatRatingIntent.CancelDiscardIntent)
      }
      .show()
  }

  companion object {
    /**
     * The panel lives in the chat activity's layout and follows the activity's lifecycle.
     */
    fun from(chatActivity: ChatActivity, transitioner: ChatHeaderTransitioner) =
      ChatRatingView(chatActivity.binding, transitioner).apply {
        bindLifecycleOwner(chatActivity)
      }
  }
}
