/*
 * Routes reply broadcasts from chat notifications to a ChatReplyHandler, which is created lazily
 * on the first broadcast; intents whose action the handler does not accept are ignored.
 */
package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.reply.ChatReplyHandler

/**
 * Broadcast receiver that handles reply actions from chat notifications.
 */
internal class ChatNotificationReplyReceiver : BroadcastReceiver() {
    private val chatNotificationReplyHandler by lazy { ChatReplyHandler() }

    override fun onReceive(context: Context, intent: Intent) {
        if (chatNotificationReplyHandler.canHandle(intent.action)) {
            chatNotificationReplyHandler.handle(context, intent)
        }
    }
}
