package conversation.list

import app.viewmodel.BaseViewModel
import app.viewmodel.ViewState
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

class LoggingExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: BaseViewModel
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Logged first, so the failure is recorded even if posting the error state fails.
        Timber.e(exception, "CoRoutineExceptionHandler Caught $exception")
        @Suppress("CheckResult")
        viewModel.postState(ViewState.Failure(exception))
    }
}
