/*
 * Declares optional hooks for observing states and events, both doing nothing by default.
 */
package app.viewmodel

interface Middleware {
    fun interceptState(state: ViewState) {

    }

    fun interceptEvent(event: ViewEvent) {

    }
}
