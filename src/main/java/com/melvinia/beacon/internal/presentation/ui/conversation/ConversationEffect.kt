/*
 * Lists the one-shot events sent to the conversation screen: opening an article, starting, failing
 * and finishing an attachment download, an invalid link, and switching load-more on or off.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import app.viewmodel.ViewEvent
import java.io.File

/**
 * Every effect is a ViewEvent; variants without data are singletons.
 */
internal sealed class ConversationEffect : ViewEvent {
  data class OpenArticle(val articleId: String) : ConversationEffect()
  data class DownloadingThreadAttachment(val fileName: String) : ConversationEffect()
  data class DownloadAttachmentError(val fileName: String) : ConversationEffect()
  object EnableLoadMore : ConversationEffect()
  /**
   * Holds the downloaded File itself, not just its name.
   */
  data class ShowDownloadedFile(val downloadedFile: File) : ConversationEffect()
  object ShowInvalidLink : ConversationEffect()
  object DisableLoadMore : ConversationEffect()
}
