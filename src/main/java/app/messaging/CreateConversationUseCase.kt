/*
 * Sends a new conversation and turns the outcome into a view state. The form values are merged
 * with stored data and sent along with recent timeline events and session attributes. Only after a
 * successful send does it mark previous conversations and clear the session data and timeline. It
 * then identifies the customer and, when identified, subscribes to push for the conversation. All
 * of this runs inside one runCatching, so any thrown error becomes MessageError.
 */
package app.messaging

import app.config.IdentifyCustomerUseCase
import app.timeline.TimelineCache
import beacon.api.ApiClient
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.presentation.ui.message.MessageAction
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult
import notification.PushSubscriptionDelegate
import app.viewmodel.ViewState

internal class CreateConversationUseCase(
    private val apiClient: ApiClient,
    private val pushSubscriptionDelegate: PushSubscriptionDelegate,
    private val datastore: BeaconDatastore,
    private val tracker: TimelineCache,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase
) {
    suspend fun createConversation(sendMessage: MessageAction.SendMessage): ViewState {
        // Any failure here is returned as MessageError instead of propagating.
        return runCatching<ViewState> {
            // A non-empty stored name takes precedence over the name entered in the form.
            val formValues = sendMessage.formFieldValues.copy(
                name = datastore.name.takeIf { it.isNullOrEmpty().not() } ?: sendMessage.formFieldValues.name
            )

            // Custom fields still holding the empty placeholder value are not sent.
            val customFieldValues = sendMessage.formFieldValues.fields
                .filter { it.value != emptyCustomFieldValue }
                .values
                .toList()

            // The timeline events are read here, before resetSession clears the cache.
            val conversationId = apiClient.createConversation(
                formValues = formValues,
                attachmentIds = formValues.attachments,
                customFields = customFieldValues,
                events = tracker.recent(),
                sessionAttributes = datastore.sessionAttributes
            )

            // Runs only after the conversation is created, so a failed send keeps session data and
            // the prefilled form.
            with(datastore) {
                hasPreviousConversations = true
                resetSession()
            }

            // If identify or subscribe throws, the result is MessageError even though the
            // conversation already exists.
            val identifyResult = identifyCustomerUseCase.identify()
            // Subscribing needs an identified customer; any other identify result skips it and
            // still reports success.
            if (identifyResult == IdentifyCustomerUseCase.IdentifyResult.Identified) {
                pushSubscriptionDelegate.subscribeToConversation(conversationId)
            }

            // enablePreviousMessages is read after the datastore updates above.
            MessageResult.MessageSent(datastore.enablePreviousMessages)
        }.getOrElse {
            MessageResult.MessageError(it)
        }
    }

    /**
     * Also clears the timeline cache, which is held under the name tracker.
     */
    private fun BeaconDatastore.resetSession() {
        tracker.clear()
        this.clearSessionAttributes()
        this.clearPrefilledForm()
    }
}
