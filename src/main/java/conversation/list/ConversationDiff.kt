package conversation.list

import androidx.recyclerview.widget.DiffUtil
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

internal object ConversationDiff {
    val itemCallback: DiffUtil.ItemCallback<ConversationPreviewApi> = ConversationItemCallback()

    private class ConversationItemCallback : DiffUtil.ItemCallback<ConversationPreviewApi>() {
        // Identity is the id alone, so an updated conversation is moved or rebound rather than
        // replaced.
        override fun areItemsTheSame(oldItem: ConversationPreviewApi, newItem: ConversationPreviewApi): Boolean =
            oldItem.id == newItem.id

        // Full equality: any changed field rebinds the row.
        override fun areContentsTheSame(oldItem: ConversationPreviewApi, newItem: ConversationPreviewApi): Boolean =
            oldItem == newItem
    }
}
