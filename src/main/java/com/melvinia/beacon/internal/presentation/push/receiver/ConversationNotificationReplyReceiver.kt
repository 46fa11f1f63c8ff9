package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.reply.ConversationReplyHandler

/**
 * Broadcast receiver that handles reply actions from conversation notifications.
 */
internal class ConversationNotificationReplyReceiver : BroadcastReceiver() {
    /**
     * The handler is built on the first broadcast rather than when the receiver is constructed.
     */
    private val conversationHandler by lazy { ConversationReplyHandler() }

    override fun onReceive(context: Context, intent: Intent) {
        // Intents with an action this handler does not claim are ignored, so only its own reply
        // actions reach handle.
        if (conversationHandler.canHandle(intent.action)) {
            conversationHandler.handle(context, intent)
        }
    }
}
