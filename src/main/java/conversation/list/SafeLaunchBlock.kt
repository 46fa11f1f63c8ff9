package conversation.list

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

class SafeLaunchBlock(
    private val block: suspend () -> Unit,
    private val onError: (Exception) -> Unit
) {
    /**
     * Exceptions from block go to onError instead of propagating; cancellation and other
     * Throwables still propagate.
     */
    suspend fun invokeWith(scope: CoroutineScope) {
        try {
            block()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            onError(exception)
        }
    }
}
