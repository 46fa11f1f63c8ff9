/*
 * Wraps BeaconRepository.markThreadAsRead so that a failure comes back as a
 * MarkThreadReadResult.Error value rather than a thrown exception.
 */
package app.messaging

import app.repository.BeaconRepository

internal class MarkThreadReadUseCase(
    private val repository: BeaconRepository
) {
    /**
     * Success only when the repository call returns without throwing.
     */
    suspend fun execute(conversationId: String, threadId: String): MarkThreadReadResult {
        return try {
            repository.markThreadAsRead(conversationId, threadId)
            MarkThreadReadResult.Success
        } catch (e: Exception) {
            MarkThreadReadResult.Error(e)
        }
    }
}
