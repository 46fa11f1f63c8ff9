/*
 * Presents the escalation choices as a bottom sheet whose view is inflated and set at
 * construction. Texts and icon tints are applied in onCreate from strings and colors injected
 * through Koin. Callers wire everything through showWithCallbacks, which registers the listeners
 * before showing the sheet.
 */
package app.rating

import android.content.Context
import android.os.Bundle
import android.view.View
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import app.beacon.binding.EscalationBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.applyImageTint
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

/**
 * BottomSheet shown after a negative article rating.
 *
 * <p>
 * It offers a search card and a talk card; tapping either one runs its callback
 * and dismisses the sheet.
 * </p>
 *
 **/
class RatingDialog(context: Context) :
    BottomSheetDialog(context, R.style.hs_beacon_BottomSheetDialog),
    BeaconKoinComponent {

    private val strings by inject<BeaconStrings>()
    private val colors by inject<BeaconColors>()
    // ui bindings
    private val binding = EscalationBinding.bind(
        View.inflate(context, R.layout.hs_beacon_view_article_rating_bar_negative, null),
    )

    /**
     * The content view is set once at construction, so the same inflated views later receive the
     * texts, tints and click listeners.
     */
    init {
        setContentView(binding.root)
    }

    private fun tintIcons() {
        binding.searchIcon.applyImageTint(colors, true)

        binding.talkIcon.applyImageTint(colors, true)
    }

    /**
     * Binds the strings to the UI elements.
     */
    private fun bindTexts() {
        binding.run {
            title.text = strings.getEscalationWhatNext()
            searchTitle.text = strings.getEscalationSearchTitle()
            searchMessage.text = strings.getEscalationSearchText()
            talkTitle.text = strings.getEscalationTalkTitle()
            talkMessage.text = strings.getEscalationTalkText()
            feedbackThanks.feedbackText.setText(strings.getEscalationThanksFeedback())
        }
    }

    /**
     * The callback runs before dismiss, so the caller's action happens before the dismiss listener
     * calls onDismiss.
     */
    private fun handleCardClick(view: View, onClick: ((View) -> Unit)?) {
        onClick?.invoke(view)
        dismiss()
    }

    /**
     * Runs when the dialog is first shown, after construction, so texts and tints go onto the
     * views already set as content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindTexts()
        tintIcons()
    }

    fun showWithCallbacks(
        onSearchClick: (View) -> Unit,
        onTalkClick: (View) -> Unit,
        onDismiss: (() -> Unit)?
    ) {
        // Both listeners forward to the same optional callback; a null callback means closing the
        // sheet reports nothing.
        setOnDismissListener { onDismiss?.invoke() }
        setOnCancelListener { onDismiss?.invoke() }

        binding.cardSearch.setOnClickListener { handleCardClick(it, onSearchClick) }
        binding.cardTalk.setOnClickListener { handleCardClick(it, onTalkClick) }

        show()
    }
}
