/*
 * Builds the list of lines that frames a message for the log.
 */
package com.melvinia.beacon.internal.core.util

/**
 * Frames a developer-facing message between arrow rows so that it stands out in the log; each
 * returned line is logged on its own.
 */
internal class ArrowLogMessageWrapper {

  fun wrap(message: String): List<String> {
    val lines = message.lines()
    // The width follows the longest line, clamped to the range 20 to 80. A 5-character message
    // gets 20 arrows and a 120-character line gets 80.
    val arrows = "▼".repeat(lines.maxOf { it.length }.coerceIn(MIN_WIDTH, MAX_WIDTH))
    return listOf(arrows) + lines + arrows.replace('▼', '▲')
  }

  private companion object {
    const val MIN_WIDTH = 20
    const val MAX_WIDTH = 80
  }
}
