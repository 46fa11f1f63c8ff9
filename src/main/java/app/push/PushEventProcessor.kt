/*
 * The contract ChatPushController implements: each processor looks at the raw push map and says
 * whether it took the push.
 */
package app.push

/**
 * Handles a push's data; true when the push was the processor's to handle and was handled.
 */
interface PushEventProcessor {
  fun handlePush(data: Map<String, String>): Boolean
}
