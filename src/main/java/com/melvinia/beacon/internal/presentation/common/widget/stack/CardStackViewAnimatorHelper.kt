package com.melvinia.beacon.internal.presentation.common.widget.stack

/**
 * A card of the stack that decides whether CardStackItemAnimator slides it in when it is added.
 */
internal interface CardStackViewAnimatorHelper {
    fun shouldAnimate(): Boolean
}
