/*
 * A view implements render and reactTo and calls bindLifecycleOwner once; after that the reducer
 * hears the owner's lifecycle callbacks, and states and unhandled events arrive while the owner is
 * at least started.
 */
package com.melvinia.common.mvi

import androidx.lifecycle.LifecycleOwner
import com.melvinia.common.lifecycle.EventObserver

/**
 * A view driven by an [MviViewModel]: it renders each state and reacts to each one-off event.
 */
interface MviView<A, S, E> {

  val viewModel: MviViewModel<A, S, E>

  fun render(state: S)

  fun reactTo(event: E)

  /**
   * Observes states and events while the owner is started, and hands the owner's lifecycle to the
   * reducer.
   */
  fun bindLifecycleOwner(lifecycleOwner: LifecycleOwner) {
    // Each call adds new state and event observers, so binding twice renders every state twice.
    lifecycleOwner.lifecycle.addObserver(viewModel.reducer)
    viewModel.viewState.observe(lifecycleOwner) { render(it) }
    viewModel.viewEvents.observe(lifecycleOwner, EventObserver { reactTo(it) })
  }
}
