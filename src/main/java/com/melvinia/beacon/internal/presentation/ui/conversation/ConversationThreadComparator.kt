/*
 * Orders conversation threads newest first by createdAt.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import com.melvinia.beacon.internal.domain.model.ConversationThread

internal class ConversationThreadComparator : Comparator<ConversationThread> {
  override fun compare(a: ConversationThread, b: ConversationThread): Int {
    // Swapping b and a reverses the order, so createdAt 5 sorts before 3.
    return compareValues(b.createdAt, a.createdAt)
  }
}
