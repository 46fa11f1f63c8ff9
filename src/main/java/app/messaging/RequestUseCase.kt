package app.messaging

import app.repository.BeaconRepository

internal class RequestUseCase(
    private val repository: BeaconRepository
) {
    suspend fun execute(conversationId: String, threadId: String): Result2 {
        return try {
            repository.markThreadAsRead(conversationId, threadId)
            Result2.Success
        } catch (e: Exception) {
            Result2.Error(e)
        }
    }
}
