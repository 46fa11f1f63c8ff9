/*
 * As a ViewModel it keeps the reducer and its last state across rotations; saveViewState and
 * restoreViewState carry a Parcelable state through a Bundle under a key made from reducerName.
 */
package com.melvinia.common.mvi

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.melvinia.common.lifecycle.Event

/**
 * Holds a reducer across configuration changes and passes it the view's actions.
 */
open class MviViewModel<A, S, E>(val reducer: MviReducer<A, S, E>) : ViewModel() {

  val viewState: LiveData<S> get() = reducer.viewStates

  val viewEvents: LiveData<Event<E>> get() = reducer.viewEvents

  fun interpret(action: A) {
    // reduce always gets the state posted last, even one observers have not received yet.
    reducer.reduce(action, reducer.lastViewState)
  }

  /**
   * Only a Parcelable state is saved.
   */
  fun saveViewState(bundle: Bundle) {
    (reducer.lastViewState as? Parcelable)?.let { bundle.putParcelable(stateKey(), it) }
  }

  /**
   * S is erased at runtime, so the cast accepts any Parcelable found under the key; the bundle
   * must hold a state this reducer saved.
   */
  @Suppress("UNCHECKED_CAST", "DEPRECATION")
  fun restoreViewState(bundle: Bundle) {
    (bundle.getParcelable<Parcelable>(stateKey()) as? S)?.let(reducer::onRestoreViewState)
  }

  /**
   * Example: reducerName Reply gives MVI_VIEW_STATE_Reply, so two reducers with one name overwrite
   * each other in a shared bundle.
   */
  private fun stateKey() = "MVI_VIEW_STATE_" + reducer.reducerName
}
