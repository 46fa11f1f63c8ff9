/*
 * Sorts transcript events newest first by createdAt.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import com.melvinia.beacon.internal.domain.model.TranscriptEvent

internal class TranscriptEventComparator : Comparator<TranscriptEvent> {
  override fun compare(a: TranscriptEvent, b: TranscriptEvent): Int {
    // Reversed arguments, so createdAt 9 sorts before 2.
    return compareValues(b.createdAt, a.createdAt)
  }
}
