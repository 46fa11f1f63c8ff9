/*
 * Five phases of a conversation, from INITIAL through agent changes to ENDED.
 */
package app.chat.header;

public enum ConversationPhase {

    INITIAL,
    AGENTS,
    AGENT_LEFT,
    AGENT_ASSIGNED,
    ENDED;
}
