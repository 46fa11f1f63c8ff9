/*
 * A RecyclerView preset with the card stack layout manager and item animator, which reads its
 * styled attributes once at construction. When the stack indicator drawable attribute is set, it
 * installs a CardStackIndicatorItemDecoration and passes the card view id attribute along, or null
 * when that attribute is absent.
 */
package com.melvinia.beacon.internal.presentation.common.widget.stack

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R.styleable

@SuppressLint("CustomViewStyleable")
class CardStackRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private companion object {
        /**
         * 0 is never a valid resource id, so it marks the id attribute as missing.
         */
        const val CARD_VIEW_ID_NOT_SET = 0
    }

    private var itemDecoration: CardStackIndicatorItemDecoration? = null

    init {
        layoutManager = CardStackLayoutManager()
        itemAnimator = CardStackItemAnimator()

        with(
            context.obtainStyledAttributes(attrs, styleable.hs_beacon_CardStackView, defStyleAttr, 0)
        ) {
            getDrawable(styleable.hs_beacon_CardStackView_hs_beacon_stackIndicator)?.let {
                @IdRes val cardViewId =
                    getResourceId(
                        styleable.hs_beacon_CardStackView_hs_beacon_cardViewId,
                        CARD_VIEW_ID_NOT_SET
                    )
                addStackIndicatorDecoration(
                    stackIndicator = it,
                    cardViewId = if (cardViewId == CARD_VIEW_ID_NOT_SET) null else cardViewId
                )
            }

            // The TypedArray must be recycled after its values are read; the drawable and the id
            // are used before this point.
            recycle()
        }
    }

    private fun addStackIndicatorDecoration(
        stackIndicator: Drawable,
        @IdRes cardViewId: Int? = null
    ) {
        // Any earlier indicator decoration is removed first, so at most one is attached.
        itemDecoration?.let { removeItemDecoration(it) }
        with(CardStackIndicatorItemDecoration(stackIndicator, cardViewId)) {
            addItemDecoration(this)
            itemDecoration = this
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
    }
}
