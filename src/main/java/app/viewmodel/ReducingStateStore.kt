/*
 * Wraps a Reducer as a BeaconViewModel. The reducer's state and event streams are mirrored into
 * mediator LiveData, and dispatched actions go to reduce together with the latest mirrored state.
 */
package app.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import com.melvinia.common.lifecycle.Event

class ReducingStateStore(private val reducer: Reducer) : BeaconViewModel() {

    override val stateLiveData: MediatorLiveData<ViewState> = MediatorLiveData()

    override val eventLiveData: MediatorLiveData<Event<ViewEvent>> = MediatorLiveData()

    init {
        // Seeded before any source is attached so that the non-null assertion in dispatch holds
        // from construction onward.
        stateLiveData.value = reducer.initialState

        stateLiveData.addSource(reducer.subscribeToViewStates(), ::reduceState)
        eventLiveData.addSource(reducer.subscribeToEvents().event, ::forwardEvent)
    }

    private fun reduceState(viewState: ViewState) {
        // A fatal Failure is rethrown rather than published, so the mirrored state never holds it.
        if (viewState is ViewState.Failure && viewState.isFatal) {
            throw viewState.error
        }
        stateLiveData.value = viewState
    }

    private fun forwardEvent(event: Event<ViewEvent>) {
        eventLiveData.value = event
    }

    override fun dispatch(action: Action) {
        // Reads the mirrored value, which a MediatorLiveData only refreshes from its sources while
        // it has an active observer.
        reducer.reduce(action, stateLiveData.value!!)
    }

    override fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(reducer)
    }
}
