/*
 * Checks a visitor's email address, stores a valid one in the datastore and then loads the
 * visitor's conversations, returning the resulting ConversationsState.
 */
package app.messaging

import app.error.ConversationsState
import app.extensions.EmailValidator
import app.form.ConversationLoader
import com.melvinia.beacon.BeaconDatastore

internal class SetVisitorEmailUseCase(
    private val dataStore: BeaconDatastore,
    private val showPreviousMessagesUseCase: ConversationLoader
) {
    /**
     * Blank input gives MissingEmail, a non-blank invalid address gives InvalidEmail.
     */
    suspend fun submitEmail(emailAddress: String): ConversationsState {
        return when {
            emailAddress.isBlank() -> ConversationsState.MissingEmail
            EmailValidator.isValid(emailAddress) -> saveEmail(emailAddress)
            else -> ConversationsState.InvalidEmail
        }
    }

    private suspend fun saveEmail(emailAddress: String): ConversationsState {
        // The address is stored before loadConversations runs and stays stored whatever state that
        // call returns.
        dataStore.email = emailAddress
        return showPreviousMessagesUseCase.loadConversations()
    }
}
