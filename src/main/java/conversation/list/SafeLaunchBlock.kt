package conversation.list

import kotlinx.coroutines.CoroutineScope

class SafeLaunchBlock(
    private val block: suspend () -> Unit,
    private val onError: (Exception) -> Unit
) {
    /**
     * Exceptions from block go to onError instead of propagating; other Throwables still
     * propagate.
     */
    suspend fun invokeWith(scope: CoroutineScope) {
        try {
            block()
        } catch (exception: Exception) {
            onError(exception)
        }
    }
}
