package app.viewmodel

import com.melvinia.common.lifecycle.SingleLiveEvent

interface EventEmitter {
    fun subscribeToEvents(): SingleLiveEvent<ViewEvent>
    fun emitEvent(viewEvent: ViewEvent)

    /**
     * Lets an event emit itself inside implementers, as event.applyEvent().
     */
    fun ViewEvent.applyEvent() {
        emitEvent(this)
    }
}
