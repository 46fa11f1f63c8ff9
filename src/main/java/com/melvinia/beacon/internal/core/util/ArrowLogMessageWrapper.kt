package com.melvinia.beacon.internal.core.util

/**
 * Frames a developer-facing message between arrow lines so it stands out in the log; each line of
 * the message becomes one log line.
 */
internal class ArrowLogMessageWrapper {

    fun wrap(message: String): List<String> =
        listOf(ARROWS) + message.lines().map { "$ARROW $it" } + ARROWS

    private companion object {
        const val ARROW = "==>"
        const val ARROWS = "==========================================================>"
    }
}
