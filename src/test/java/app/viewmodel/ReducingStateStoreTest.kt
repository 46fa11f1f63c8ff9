/*
 * Checks `ReducingStateStore`, which sits between a `BaseViewModel` presenter and a `StateView`
 * screen. `attach()` subscribes the screen's observers under its lifecycle, `dispatch()` hands an
 * action to the presenter's `reduce`, and the states and one-shot events set there reach the
 * screen. The first test shows that two attaches still deliver each state and event once, after an
 * initial `Initial` state. The second shows that a fatal `Failure` is thrown from `dispatch`
 * instead of rendered.
 */
package app.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.melvinia.common.lifecycle.Event
import com.melvinia.common.lifecycle.EventObserver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReducingStateStoreTest {

  private object Load : Action
  private object Opened : ViewEvent

  /** A presenter that loads, then tells the screen once. */
  private class Presenter : BaseViewModel() {
    override fun reduce(action: Action, viewState: ViewState) {
      setState(ViewState.LoadingEvent)
      emitEvent(Opened)
    }
  }

  private class Screen : StateView {
    /**
     * `createUnsafe` skips the main-thread check so the test can set the state directly. STARTED
     * is enough for LiveData to treat the observers as active.
     */
    val registry = LifecycleRegistry.createUnsafe(this)
    val states = mutableListOf<ViewState>()
    val events = mutableListOf<ViewEvent>()
    override fun getLifecycle(): Lifecycle = registry
    override val stateObserver = Observer<ViewState> { states += it }
    /**
     * `EventObserver` unwraps each `Event`, so `events` holds the `ViewEvent` itself, which the
     * assertion compares with `Opened`.
     */
    override val eventObserver: Observer<Event<ViewEvent>> = EventObserver { events += it }
  }

  @Test
  fun screenRendersEachStateAndHandlesEachEventOnce() {
    val store = ReducingStateStore(Presenter())
    val screen = Screen().apply { registry.currentState = Lifecycle.State.STARTED }
    store.attach(screen)
    // The screen is attached twice on purpose; the single entries asserted below show the second
    // attach adds no duplicate delivery.
    store.attach(screen)

    store.dispatch(Load)

    // `Initial` arrives on attach, before any action, then `LoadingEvent` from `reduce`.
    assertEquals(listOf(ViewState.Initial, ViewState.LoadingEvent), screen.states)
    assertEquals(listOf(Opened), screen.events)
  }

  @Test(expected = IllegalStateException::class)
  fun fatalErrorIsThrownInsteadOfRendered() {
    val presenter = object : BaseViewModel() {
      override fun reduce(action: Action, viewState: ViewState) =
        setState(ViewState.Failure(IllegalStateException(), isFatal = true))
    }
    val store = ReducingStateStore(presenter)
    store.attach(Screen().apply { registry.currentState = Lifecycle.State.STARTED })
    store.dispatch(Load)
  }
}
