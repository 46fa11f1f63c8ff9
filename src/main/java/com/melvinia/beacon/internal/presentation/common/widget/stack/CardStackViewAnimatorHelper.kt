/*
 * Declares the per-holder switch that CardStackItemAnimator checks before it slides a card in.
 */
package com.melvinia.beacon.internal.presentation.common.widget.stack

/**
 * A card-stack view holder that decides whether CardStackItemAnimator slides it in.
 */
interface CardStackViewAnimatorHelper {
    fun shouldAnimate(): Boolean
}
