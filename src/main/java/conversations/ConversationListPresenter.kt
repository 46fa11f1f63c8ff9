/*
 * Turns each list action into a loading state and then the loader's result, on a main-thread
 * coroutine scope. Every action goes through load, which sets the loading state at once and then
 * launches its loader, and each action supplies its own error state. onCreate starts the first
 * page only from the Initial state.
 */
package conversations

import androidx.lifecycle.LifecycleOwner
import app.error.AuthAction
import app.error.ConversationsState
import app.error.MessagesAction
import app.form.ConversationLoader
import app.messaging.SetVisitorEmailUseCase
import app.viewmodel.Action
import app.viewmodel.BaseViewModel
import app.viewmodel.ViewState
import conversation.list.LoggingExceptionHandler
import conversation.list.SafeLaunchBlock
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The previous conversations' view model: the first page (or the email prompt for a visitor
 * without one), further pages as the list scrolls, and the visitor's email.
 */
internal class ConversationListPresenter(
  private val conversationLoader: ConversationLoader,
  private val setVisitorEmailUseCase: SetVisitorEmailUseCase
) : BaseViewModel() {

  /**
   * With a SupervisorJob, one failed load doesn't cancel the scope for later actions.
   */
  private val scope = CoroutineScope(
    SupervisorJob() + Dispatchers.Main + LoggingExceptionHandler(CoroutineExceptionHandler, this)
  )

  override fun reduce(action: Action, viewState: ViewState) {
    when (action) {
      is MessagesAction.ShowMessages -> load(ViewState.LoadingEvent, { conversationLoader.loadConversations() }) {
        setState(ViewState.Failure(it))
      }
      is MessagesAction.ShowPage -> load(ViewState.LoadingMore, { conversationLoader.loadConversations(action.page) }) {
        setState(ViewState.ErrorShown(it))
      }
      is AuthAction.Login -> load(ViewState.LoadingEvent, { setVisitorEmailUseCase.submitEmail(action.email) }) {
        setState(ViewState.Failure(it))
      }
    }
  }

  private fun load(loading: ViewState, loader: suspend () -> ConversationsState, onError: (Exception) -> Unit) {
    // The loading state is set before launching, so it is in place before the dispatched loader
    // can replace it.
    setState(loading)
    scope.launch {
      SafeLaunchBlock({ setState(loader()) }, onError).invokeWith(this)
    }
  }

  override fun onCreate(owner: LifecycleOwner) {
    if (currentState == ViewState.Initial) reduce(MessagesAction.ShowMessages, currentState)
  }
}
