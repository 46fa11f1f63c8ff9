package app.messaging

/**
 * Outcome of a post: Success carries nothing, Error wraps the caught throwable.
 */
sealed class Result2 {
    object Success : Result2()
    data class Error(val throwable: Throwable) : Result2()
}
