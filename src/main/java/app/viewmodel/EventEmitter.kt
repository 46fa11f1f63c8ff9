package app.viewmodel

import com.melvinia.common.lifecycle.SingleLiveEvent

interface EventEmitter {
    fun subscribeToEvents(): SingleLiveEvent<ViewEvent>
    fun emitEvent(viewEvent: ViewEvent)

    /**
     * Lets an action emit itself inside implementers, as action.applyEvent().
     */
    fun ViewEvent.applyEvent() {
        emitEvent(this)
    }
}
