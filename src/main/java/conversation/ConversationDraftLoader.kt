/*
 * Builds a fresh reply form for a conversation from the datastore's contact form options and the
 * stored draft; the message always starts empty and no attachments are restored.
 */
package conversation

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.presentation.ui.reply.ReplyState
import drafts.DraftStore

/**
 * The reply form of a conversation: the contact form's options and the draft kept for it.
 */
internal class ConversationDraftLoader(
  private val datastore: BeaconDatastore,
  private val draftStore: DraftStore
) {

  fun loadForm(conversationId: String): ReplyState.Form {
    val draft = draftStore.getDraft(conversationId)
    // formValid follows the draft, not the message: a non-blank stored draft makes the form valid
    // even though message is empty.
    return ReplyState.Form(
      contactFormConfigApi = datastore.contactFormOptions,
      message = "",
      attachments = emptyMap(),
      formValid = draft.isNotBlank(),
      draft = draft
    )
  }
}
