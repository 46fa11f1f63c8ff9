package app.messaging

import app.repository.BeaconRepository

internal class RequestUseCase(
    private val repository: BeaconRepository
) {
    suspend fun execute(conversationId: String, message: String): Result2 {
        return try {
            repository.postMessage(conversationId, message)
            Result2.Success
        } catch (e: Exception) {
            Result2.Error(e)
        }
    }
}
