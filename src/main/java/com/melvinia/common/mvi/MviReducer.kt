/*
 * Base of a reducer: a subclass implements reduce and calls postState and postEvent, which work
 * from any thread by switching between setValue and postValue. latestState records each state at
 * once, so lastViewState, which MviViewModel hands back into reduce, never waits for the main
 * thread. runAsync launches on the IO dispatcher inside a lazily built scope whose failures reach
 * the shared error handler, tagged with reducerName.
 */
package com.melvinia.common.mvi

import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.common.lifecycle.Event
import com.melvinia.common.lifecycle.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Turns actions [A] into states [S] and one-off events [E]. A reducer posts its results; it is
 * told about the lifecycle of the screen it is bound to.
 */
abstract class MviReducer<A, S, E>(private val config: MviCoroutineConfig) : DefaultLifecycleObserver {

  /**
   * Tags failures and names the saved state, so reducers sharing a bundle need distinct names.
   */
  abstract val reducerName: String

  abstract val initialState: S

  abstract fun reduce(action: A, previousState: S)

  private val states = MutableLiveData<S>()
  private val events = SingleLiveEvent<E>()

  /**
   * Volatile so a state posted on one thread is seen by lastViewState read on another.
   */
  @Volatile
  private var latestState: S? = null

  /**
   * The state last posted, or the initial state before the first post.
   */
  val lastViewState: S
    get() = latestState ?: initialState

  val viewStates: LiveData<S> get() = states

  val viewEvents: LiveData<Event<E>> get() = events.event

  /**
   * Failures of coroutines started here go to the config's handler with this reducer's name.
   */
  protected val appCoroutineScope: CoroutineScope by lazy {
    // Built on first use from the config scope's context, so its coroutines share that scope's
    // job, if it has one, and end when it is cancelled.
    CoroutineScope(
      config.coroutineScope.coroutineContext + CoroutineExceptionHandler { context, exception ->
        config.errorHandler.handleException(reducerName, context, exception)
      }
    )
  }

  /**
   * Safe from any thread: lastViewState changes at once, observers get the state on the main thread.
   */
  protected fun postState(state: S) {
    latestState = state
    // Off the main thread, LiveData merges states posted before the main thread runs, so observers
    // may skip intermediate states while lastViewState still holds the newest.
    if (isMainThread()) states.value = state else states.postValue(state)
  }

  protected fun postEvent(event: E) {
    if (isMainThread()) events.value = event else events.postValue(event)
  }

  /**
   * Returns the Job so a caller can cancel just this work.
   */
  protected fun runAsync(block: suspend CoroutineScope.() -> Unit): Job =
    appCoroutineScope.launch(config.dispatcherProvider.io, block = block)

  /**
   * Called with a state saved earlier; by default it is posted again.
   */
  open fun onRestoreViewState(viewState: S) {
    // Posting it again reaches current observers and any attached later.
    postState(viewState)
  }

  /**
   * Compares loopers, so a background thread with its own Looper still counts as off the main
   * thread.
   */
  private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
}
