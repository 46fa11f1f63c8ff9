/*
 * Provides a BeaconViewModel whose state and event streams never get a value and which ignores
 * every action and lifecycle binding.
 */
package app.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import com.melvinia.common.lifecycle.Event

class EmptyStateStore : BeaconViewModel() {

    override val stateLiveData = MediatorLiveData<ViewState>()

    override val eventLiveData: MediatorLiveData<Event<ViewEvent>> = MediatorLiveData()

    override fun dispatch(action: Action) {
        // no-op
    }

    override fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        // no-op
    }
}
