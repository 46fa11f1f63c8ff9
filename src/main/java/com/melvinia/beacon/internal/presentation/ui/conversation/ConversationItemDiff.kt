/*
 * Tells DiffUtil how to match conversation rows: any two ShowMore rows count as the same item,
 * threads match by id, and contents are compared with data-class equality.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import androidx.recyclerview.widget.DiffUtil

internal object ConversationItemDiff {

    val itemCallback = object : DiffUtil.ItemCallback<ConversationAdapterItem>() {

        override fun areItemsTheSame(
            oldItem: ConversationAdapterItem,
            newItem: ConversationAdapterItem
        ): Boolean =
            with(oldItem) {
                // A ShowMore with three hidden threads and one with two are the same item with
                // different contents, so the row is updated rather than replaced.
                when (this) {
                    is ConversationAdapterItem.ShowMore -> newItem is ConversationAdapterItem.ShowMore
                    is ConversationAdapterItem.Thread ->
                        newItem is ConversationAdapterItem.Thread &&
                                item.id == newItem.item.id
                }
            }

        override fun areContentsTheSame(
            oldItem: ConversationAdapterItem,
            newItem: ConversationAdapterItem
        ): Boolean = oldItem == newItem

    }
}
