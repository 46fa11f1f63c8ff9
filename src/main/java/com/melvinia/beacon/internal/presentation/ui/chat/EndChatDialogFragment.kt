/*
 * Shows a bottom sheet that lets the user either end the chat or just minimize it. onAttach takes
 * the host activity as the listener, onViewCreated fills the labels from the injected strings and
 * wires the two buttons, and onStart forces the sheet fully expanded. Either button passes the
 * choice to the listener and then dismisses the sheet.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvinia.common.extensions.viewBinding
import app.beacon.binding.EndChatDialogBinding
import app.di.BeaconKoinComponent
import org.koin.android.ext.android.inject
import app.beacon.attachments.BeaconStrings

internal class EndChatDialogFragment : BottomSheetDialogFragment(), BeaconKoinComponent {

    /**
     * The host activity must implement this interface. onConfirm is sent for the end-chat button
     * and onCancel for the hide button.
     */
    interface EndChatDialogListener {

        fun onConfirm()

        fun onCancel()
    }

    private val stringResolver by inject<BeaconStrings>()

    private val binding by viewBinding(EndChatDialogBinding::bind)
    /**
     * This is assigned in onAttach, which runs before the view exists, so the click handlers
     * always find it set.
     */
    private lateinit var endChatDialogListener: EndChatDialogListener

    private fun updateViews() {
        binding.endChatDialogEndButtonLabel.text = stringResolver.getEndChat()
        binding.endChatDialogHideButtonLabel.text = stringResolver.getMinimizeChatLabel()
        binding.endChatDialogHeader.text = stringResolver.getEndChatDialogHeader()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the activity is checked, not a parent fragment. A wrong host fails here at attach
        // time instead of on the first click.
        if (activity is EndChatDialogListener) {
            endChatDialogListener = activity as EndChatDialogListener
        } else {
            throw ClassCastException("$activity must implement EndChatDialogListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching to the container. The binding delegate binds to this root
        // when it is first accessed.
        return EndChatDialogBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run after the view exists, because binding reads from the fragment's view.
        updateViews()

        binding.endChat.setOnClickListener(::onConfirmClicked)
        binding.hideChat.setOnClickListener(::onCancelClicked)
    }

    override fun onStart() {
        super.onStart()

        // The fragment's view sits inside the dialog's sheet container, and that container is the
        // view that holds the BottomSheetBehavior. BottomSheetBehavior.from throws if the view it
        // is given has no such behavior.
        val parent = requireView().parent as View
        val behavior = BottomSheetBehavior.from(parent)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun onConfirmClicked(v: View) {
        // The listener is notified before dismiss(), while the fragment is still attached.
        endChatDialogListener.onConfirm()
        dismiss()
    }

    private fun onCancelClicked(v: View) {
        endChatDialogListener.onCancel()
        dismiss()
    }

    companion object {
        fun newInstance(): EndChatDialogFragment = EndChatDialogFragment()
    }
}
