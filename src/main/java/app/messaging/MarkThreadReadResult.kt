/*
 * Result type of MarkThreadReadUseCase.execute, so callers branch on Success or Error instead of
 * catching.
 */
package app.messaging

/**
 * Outcome of marking a thread read: Success carries nothing, Error wraps the caught throwable.
 */
sealed class MarkThreadReadResult {
    object Success : MarkThreadReadResult()
    data class Error(val throwable: Throwable) : MarkThreadReadResult()
}
