/*
 * Chat states, from INITIAL through agent assignment to ENDED and RATE_CHAT.
 */
package chat;

public enum ChatState {
  INITIAL,
  MESSAGE,
  CHAT_CREATION_UPDATE,
  AGENTS_LOADED,
  MISSING_EMAIL,
  ON_REMOTE,
  AWAITING_AGENT,
  AGENT_LEFT,
  AGENT_ASSIGNED,
  ENDED,
  RATE_CHAT,
}
