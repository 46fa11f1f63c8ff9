/*
 * Ties a screen's view model to its view: a subclass supplies the state and event streams and
 * handles actions, and attach subscribes the view to both streams and then binds the view's
 * lifecycle.
 */
package app.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.melvinia.common.lifecycle.Event

/**
 * Base for screen view models: view state and one-off events are exposed as MediatorLiveData, and
 * the screen's actions come in through dispatch.
 */
abstract class BeaconViewModel : ViewModel() {
    abstract val stateLiveData: MediatorLiveData<ViewState>
    abstract val eventLiveData: MediatorLiveData<Event<ViewEvent>>

    abstract fun dispatch(action: Action)

    /**
     * Hands the owner's lifecycle to whatever the view model wraps.
     */
    abstract fun bindLifecycle(lifecycleOwner: LifecycleOwner)

    /**
     * The view renders states and handles events while it is started. Its observers are its own
     * fields, so attaching the same view again changes nothing.
     */
    fun attach(view: StateView) {
        // LiveData.observe must run on the main thread, and it delivers values only while the view
        // is at least started; the latest state is delivered again when the view restarts.
        stateLiveData.observe(view, view.stateObserver)
        eventLiveData.observe(view, view.eventObserver)
        bindLifecycle(view)
    }
}
