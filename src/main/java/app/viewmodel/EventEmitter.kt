package app.viewmodel

import com.melvinia.common.lifecycle.SingleLiveEvent

interface EventEmitter {
    fun subscribeToEvents(): SingleLiveEvent<ArticleScreenAction>
    fun emitEvent(viewEvent: ArticleScreenAction)

    /**
     * Lets an action emit itself inside implementers, as action.applyEvent().
     */
    fun ArticleScreenAction.applyEvent() {
        emitEvent(this)
    }
}
