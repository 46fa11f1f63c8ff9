/*
 * Turns thread actions for one conversation screen into view states and one-off ConversationEffect
 * events. GetConversation stores the id that later ThreadRead actions use, clears the
 * conversation's notification and loads the conversation. Paging, read marks and attachment
 * downloads run in a Main scope, so their results are set on the main thread. threadsRead is
 * shared across ThreadRead calls so each thread is marked only once. threadItems, buildThreadList
 * and toPresentationModel turn the loaded conversation into what the list shows.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import androidx.lifecycle.LifecycleOwner
import app.article.links.UrlResolver
import app.beacon.attachments.CustomTabsLauncher
import app.error.LoadResult
import app.error.ThreadAction
import app.messaging.ConversationLoader
import app.messaging.ConversationNotifier
import app.messaging.ConversationThreadsFetcher
import app.messaging.MarkThreadReadUseCase
import app.messaging.MarkThreadReadResult
import app.ui.Author
import app.ui.BeaconThreadUi
import app.ui.ConversationUi
import app.viewmodel.Action
import app.viewmodel.BaseViewModel
import app.viewmodel.ViewState
import attachment.AttachmentBodyFetcher
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThread
import com.melvinia.beacon.internal.domain.model.ThreadInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * A conversation's view model: the conversation with its first threads, further pages, threads
 * marked read as they are seen, attachments and links.
 */
internal class ConversationPresenter(
  val conversationLoader: ConversationLoader,
  val threadsFetcher: ConversationThreadsFetcher,
  private val markThreadReadUseCase: MarkThreadReadUseCase,
  private val attachmentBodyFetcher: AttachmentBodyFetcher,
  private val conversationNotifier: ConversationNotifier,
  private val customTabsLauncher: CustomTabsLauncher,
  private val urlResolver: UrlResolver
) : BaseViewModel() {

  /**
   * SupervisorJob keeps one failed request from cancelling the others, and uncaught errors go to
   * CoroutineErrorHandler.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineErrorHandler(this))

  /**
   * Empty until the first GetConversation; ThreadRead sends whatever id is stored at that moment.
   */
  private var conversationId = ""
  /**
   * Ids already marked read or being marked; a failure removes the id so that a later ThreadRead
   * tries again.
   */
  private val threadsRead = mutableSetOf<String>()

  override fun reduce(action: Action, viewState: ViewState) {
    when (action) {
      is ThreadAction.GetConversation -> {
        conversationId = action.conversationId
        conversationNotifier.cancelNotification(action.conversationId)
        setState(ViewState.LoadingEvent)
        scope.launch { postResult(FetchThreadLambda(this@ConversationPresenter, action.conversationId).runSuspend()) }
      }
      is ThreadAction.GetMoreConversationThreads -> {
        setState(ViewState.LoadingMore)
        scope.launch {
          postResult(FetchPageLambda(this@ConversationPresenter, action.conversationId, action.page).runSuspend())
        }
      }
      is ThreadAction.ThreadRead -> if (threadsRead.add(action.threadId)) {
        scope.launch {
          val result = markThreadReadUseCase.execute(conversationId, action.threadId)
          if (result is MarkThreadReadResult.Error) {
            threadsRead.remove(action.threadId)
            Timber.d(result.throwable, "Thread ${action.threadId} not marked read")
          }
        }
      }
      is ThreadAction.DownloadThreadAttachment -> {
        // The downloading event goes out before the fetch starts, and a second event then reports
        // either the file or the error.
        emitEvent(ConversationEffect.DownloadingThreadAttachment(action.attachment.filename))
        scope.launch {
          // Any exception from the fetch is logged and becomes a null file, so the user sees the
          // error event.
          val file = runCatching { attachmentBodyFetcher.fetchBody(action.conversationId, action.attachment) }
            .onFailure { Timber.d(it, "Attachment not downloaded") }
            .getOrNull()
          emitEvent(
            if (file != null) ConversationEffect.ShowDownloadedFile(file)
            else ConversationEffect.DownloadAttachmentError(action.attachment.filename)
          )
        }
      }
      is ThreadAction.LinkClicked ->
        when (val resolved = urlResolver.parseUrl(action.url, action.linkedArticleUrls)) {
          is UrlResolver.ResolvedUrl.LoadArticle -> emitEvent(ConversationEffect.OpenArticle(resolved.articleId))
          is UrlResolver.ResolvedUrl.LoadExternalLink -> customTabsLauncher.launch(resolved.url)
          // A link that is neither an article nor a web address is reported to the user.
          else -> emitEvent(ConversationEffect.ShowInvalidLink)
        }
      // The screen has already shown the hidden threads.
      is ThreadAction.ShowMoreClicked -> Unit
    }
  }

  /**
   * Only ViewState results reach setState; any other value, null included, is dropped.
   */
  private fun postResult(result: Any?) {
    if (result is ViewState) setState(result)
  }

  /**
   * isLastMessage is true only for the final index, and a thread with no creator is shown as
   * Agent.
   */
  fun threadItems(threads: List<ConversationThread>): List<BeaconThreadUi> =
    threads.mapIndexed { index, thread ->
      BeaconThreadUi(
        id = thread.id,
        body = thread.body,
        // The thread view shows Agent as the user's own message ("You") and Customer with the
        // writer's name and avatar.
        author = thread.createdBy?.takeUnless { it.isSelf }
          ?.let { Author.Customer(it.initials, it.name, it.image) } ?: Author.Agent,
        createdAt = thread.createdAt,
        attachments = thread.attachments,
        customerViewed = thread.customerViewed,
        isLastMessage = index == threads.lastIndex
      )
    }

  fun buildThreadList(threads: List<BeaconThreadUi>): List<ConversationAdapterItem> =
    threads.map { ConversationAdapterItem.Thread(it) }

  /**
   * hasMoreThreads is true when fewer threads are loaded than threadCount: 10 of 25 gives true,
   * and 25 of 25 gives false. A null subject becomes "".
   */
  fun toPresentationModel(conversation: ConversationApi, hasDraft: Boolean): ConversationUi =
    ConversationUi(
      subject = conversation.subject.orEmpty(),
      threadInfo = ThreadInfo(conversation.id, conversation.subject.orEmpty()),
      threads = buildThreadList(threadItems(conversation.threads)),
      hasDraft = hasDraft,
      hasMoreThreads = conversation.threads.size < conversation.threadCount,
      linkedArticleIds = conversation.linkedArticleIds
    )

  override fun onDestroy(owner: LifecycleOwner) {
    // A configuration change of an Activity keeps the scope running; any other destroy cancels it,
    // and after that launch starts nothing.
    if ((owner as? android.app.Activity)?.isChangingConfigurations != true) scope.cancel()
  }

}
