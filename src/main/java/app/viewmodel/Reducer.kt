/*
 * Defines what a state store drives: it seeds from initialState, observes emitted states and
 * events, and passes each action with the current state to reduce.
 */
package app.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData

interface Reducer : EventEmitter, LifecycleObserver {
    val initialState: ViewState
    fun subscribeToViewStates(): LiveData<ViewState>
    fun setState(viewState: ViewState)
    fun reduce(action: Action, viewState: ViewState)

    fun ViewState.applyState() {
        setState(this)
    }
}
