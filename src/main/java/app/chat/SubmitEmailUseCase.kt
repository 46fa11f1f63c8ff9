/*
 * Validates an entered email and, if it is valid, saves it as the user's email and sends it as a
 * chat message with LOCAL_ONLY status; invalid input changes nothing and returns
 * InvalidEmailResult.
 */
package app.chat

import app.extensions.EmailValidator
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus

internal class SubmitEmailUseCase(
  private val beaconDatastore: BeaconDatastore,
  private val sendChatMessageUseCase: ChatMessageSender
) {

  sealed class EmailResult {
    object InvalidEmailResult : EmailResult()
    object SuccessResult : EmailResult()
  }

  suspend fun submitEmail(enteredEmail: String): EmailResult {
    if (EmailValidator.isValid(enteredEmail).not()) {
      return EmailResult.InvalidEmailResult
    }

    beaconDatastore.email = enteredEmail
    sendChatMessageUseCase.sendMessage(enteredEmail, ChatEventStatus.LOCAL_ONLY)

    return EmailResult.SuccessResult
  }
}
