/*
 * Sends a rating and a free-text comment to the chat API, and reports the outcome as a RateResult
 * instead of throwing.
 */
package app.chat

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient

internal class ChatRater(
    private val chatApiClient: ChatApiClient
) {

    enum class Rating(private val value: Int) {
        POSITIVE(1),
        NEUTRAL(2),
        NEGATIVE(3);

        fun getValue(): Int = value
    }

    sealed class RateResult {
        object SuccessResult : RateResult()
        data class Error(val error: Throwable) : RateResult()
    }

    suspend fun rateChat(rating: Rating, comment: String): RateResult {
        return try {
            chatApiClient.rateChat(rating.getValue(), comment)
            RateResult.SuccessResult
        } catch (throwable: Throwable) {
            RateResult.Error(throwable)
        }
    }
}
