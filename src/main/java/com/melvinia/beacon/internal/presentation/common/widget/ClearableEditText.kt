/*
 * Provides a rounded, stroked text field with a clear icon at its end edge that empties the field
 * when tapped. Text and focus changes decide whether the icon is shown, and touches are checked
 * against the end padding area to find taps on it. The shown state survives view recreation
 * through a custom saved state. A tap clears the text, hides the icon and then notifies the
 * optional listener.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.melvinia.beacon.ui.R

internal class ClearableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr), TextWatcher {

    /**
     * Placed in the end compound drawable slot only while shown; the other slots keep whatever
     * drawables were set on them.
     */
    private var clearIconDrawable: Drawable? =
        ContextCompat.getDrawable(context, DEFAULT_CLEAR_ICON_RES_ID)

    /**
     * Tracks whether the icon is currently in the end slot; touch detection and the saved state
     * read this flag rather than inspecting the drawables.
     */
    private var isClearIconShown = false

    var onClearListener: OnClearListener? = null

    init {
        // Registers the view as the drawable's callback so the icon can ask this view to redraw
        // it.
        clearIconDrawable?.callback = this
        applyCurvedCorners()
    }

    // A touch counts as a clear-icon tap when it lands in the end compound drawable area, which
    // is on the left in a right-to-left layout.
    private fun wasClearIconTouched(event: MotionEvent) =
        isClearIconShown && if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // Example in RTL: with a compound end padding of 60 px, touches at x from 0 to 60
            // count as hits on the icon.
            event.x.toInt() <= compoundPaddingEnd
        } else {
            // Example: a 400 px wide view with 60 px of compound end padding treats any x of 340
            // or more as a tap on the icon.
            event.x.toInt() >= this.width - compoundPaddingEnd
        }

    private fun showClearIcon(show: Boolean) {
        // The relative array is ordered start, top, end, bottom, so only index 2 is swapped and
        // the other three are passed back unchanged.
        val drawables = compoundDrawablesRelative
        if (show) {
            // Intrinsic bounds give the icon its own size, so it can draw without bounds having
            // been set elsewhere.
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawables[0], drawables[1], clearIconDrawable, drawables[3]
            )
        } else {
            setCompoundDrawablesRelative(drawables[0], drawables[1], null, drawables[3])
        }
        isClearIconShown = show
    }

    private fun applyCurvedCorners() {
        val cornerRadius =
            resources.getDimension(R.dimen.hs_beacon_card_corner_radius)

        val shapeAppearanceModel = ShapeAppearanceModel()
            .toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, cornerRadius)
            .build()

        val materialShapeDrawable = MaterialShapeDrawable(shapeAppearanceModel).apply {
            fillColor = ContextCompat.getColorStateList(context, R.color.hs_beacon_white)
            strokeColor =
                ContextCompat.getColorStateList(context, R.color.hs_beacon_dialog_header_text_color)
            strokeWidth =
                resources.getDimension(R.dimen.hs_beacon_home_search_stroke_width)
        }

        // Replaces the background from the style with a rounded shape that has a white fill and a
        // colored stroke.
        ViewCompat.setBackground(this, materialShapeDrawable)
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        return ClearIconSavedState(superState, isClearIconShown)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val ss = state as ClearIconSavedState
        super.onRestoreInstanceState(ss.superState)
        isClearIconShown = ss.isClearIconShown
        // Only the flag is restored, so the drawable must be put back or removed here to match it.
        showClearIcon(isClearIconShown)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Only a focused field toggles the icon, so text set while the field is unfocused leaves
        // the icon hidden until focus arrives.
        if (hasFocus()) {
            showClearIcon(s.isNotEmpty())
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {}

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // The icon appears when focus is gained with text present and is always removed when focus
        // is lost.
        showClearIcon(focused && text?.isNotEmpty() == true)
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (wasClearIconTouched(event)) {
            text = null
            // The event is rewritten as a cancel and false is returned without calling super, so
            // the text view's own handling of this touch is skipped.
            event.action = MotionEvent.ACTION_CANCEL
            showClearIcon(false)
            onClearListener?.didClearText()
            false
        } else {
            super.onTouchEvent(event)
        }
    }

    class ClearIconSavedState : View.BaseSavedState {
        val isClearIconShown: Boolean

        private constructor(source: Parcel) : super(source) {
            // A single byte, 1 for shown and 0 for hidden, is written after the superclass state
            // and read back in the same order.
            isClearIconShown = source.readByte() != 0.toByte()
        }

        constructor(superState: Parcelable?, isClearIconShown: Boolean) : super(superState) {
            this.isClearIconShown = isClearIconShown
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte(if (isClearIconShown) 1.toByte() else 0.toByte())
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<ClearIconSavedState> =
                object : Parcelable.Creator<ClearIconSavedState> {

                    override fun createFromParcel(source: Parcel): ClearIconSavedState =
                        ClearIconSavedState(source)

                    override fun newArray(size: Int): Array<ClearIconSavedState?> =
                        arrayOfNulls(size)
                }
        }
    }

    /**
     * Called after a tap on the icon has emptied the field and hidden the icon.
     */
    interface OnClearListener {
        fun didClearText()
    }

    companion object {

        @DrawableRes
        private val DEFAULT_CLEAR_ICON_RES_ID = R.drawable.hs_beacon_ic_close_dark
    }
}
