/*
 * Logs any failure in a reducer coroutine through Timber, tagged with the reducer's name, and does
 * not rethrow it.
 */
package app.error

import com.melvinia.common.mvi.MviCoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext
import timber.log.Timber

internal class ReducerExceptionHandler : MviCoroutineExceptionHandler {

    override fun handleException(
        reducer: String,
        coroutineContext: CoroutineContext,
        exception: Throwable
    ) {
        // The message also embeds the exception's toString.
        Timber.e(exception, "Reducer \"$reducer\" threw exception: $exception")
    }
}
