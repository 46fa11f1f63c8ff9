/*
 * Lets a view model subscribe a screen without knowing its type, because the screen is its own
 * lifecycle owner and supplies both observers.
 */
package app.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.melvinia.common.lifecycle.Event

/**
 * What a BeaconViewModel attaches to: a lifecycle owner with one observer for states and one for
 * events.
 */
interface StateView : LifecycleOwner {
    val stateObserver: Observer<ViewState>
    val eventObserver: Observer<Event<ViewEvent>>
}
