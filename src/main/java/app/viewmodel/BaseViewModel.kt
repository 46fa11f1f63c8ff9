/*
 * Keeps a view model's current state and its one-time events in LiveData, implementing the Reducer
 * contract so a subclass only has to supply reduce. The state starts unset and reads as Initial
 * until the first write.
 */
package app.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.common.lifecycle.SingleLiveEvent

abstract class BaseViewModel : Reducer, DefaultLifecycleObserver {

    private val viewStates = MutableLiveData<ViewState>()
    private val events = SingleLiveEvent<ViewEvent>()
    open val viewStateLiveData: MutableLiveData<ViewState> get() = viewStates
    override val initialState: ViewState
        get() = ViewState.Initial
    /**
     * Falls back to initialState while nothing has been set, so readers never get null.
     */
    open val currentState: ViewState get() = viewStates.value ?: initialState

    override fun subscribeToViewStates(): LiveData<ViewState> = viewStateLiveData

    override fun subscribeToEvents(): SingleLiveEvent<ViewEvent> = events

    override fun setState(viewState: ViewState) {
        viewStates.value = viewState
    }

    /**
     * postValue can be called off the main thread and is delivered later on it, while setState
     * writes at once and must run on the main thread.
     */
    open fun postState(viewState: ViewState) {
        viewStates.postValue(viewState)
    }

    override fun emitEvent(viewEvent: ViewEvent) {
        events.value = viewEvent
    }

    open fun postEvent(viewEvent: ViewEvent) {
        events.postValue(viewEvent)
    }
}
