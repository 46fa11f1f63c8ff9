/*
 * One-shot side effects that the header reducer emits and the view plays as header transitions;
 * toString returns just the subclass name.
 */
package app.chat.header

sealed class ChatEvent {

    override fun toString() = javaClass.simpleName

    object CollapseHeader : ChatEvent()

    object ShowAgentsList : ChatEvent()
    object ShowPlaceholder : ChatEvent()
    data class AnimateAgentLeft(
        val hasAgents: Boolean,
    ) : ChatEvent()

    object AnimateAgentAssigned : ChatEvent()
    object AnimateChatEnded : ChatEvent()
}
