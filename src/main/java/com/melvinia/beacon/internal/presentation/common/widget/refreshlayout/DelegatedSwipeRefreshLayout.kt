/*
 * A swipe-to-refresh container that lets a ViewDelegate, once set, answer the child scroll-up
 * check in place of SwipeRefreshLayout's own.
 */
package com.melvinia.beacon.internal.presentation.common.widget.refreshlayout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class DelegatedSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    private var delegate: ViewDelegate? = null

    fun setViewDelegate(delegate: ViewDelegate) {
        this.delegate = delegate
    }

    override fun canChildScrollUp(): Boolean {
        // The superclass check is used when no delegate has been set.
        return delegate?.isReadyForPull() ?: super.canChildScrollUp()
    }
}
