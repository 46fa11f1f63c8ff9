/*
 * Declares every suspending backend call the SDK makes: docs articles, beacon configuration and
 * agents, conversations and their threads, attachments, customer identity, push registration and
 * chat tokens. All members suspend, so callers run them from coroutines. Results are API model
 * types or plain ids, counts and booleans. Attachments are uploaded first, and createConversation
 * and sendMessage then take attachment ids as strings, the form uploadAttachment returns.
 */
package beacon.api

import app.empty.Attachment
import app.empty.FormFieldValues
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.model.BeaconUser
import okhttp3.ResponseBody

/**
 * The Beacon API as the SDK uses it: BeaconApiClient talks to the backend, MockApiClient answers
 * from fixed JSON.
 */
internal interface ApiClient {

  suspend fun getArticleSuggestions(): List<ArticleApi>

  /**
   * page defaults to 1. An override such as MockApiClient.searchArticles keeps that default, since
   * Kotlin lets overrides inherit a default value but not restate it.
   */
  suspend fun searchArticles(query: String, page: Int = 1): ArticleSearchResponseApi

  suspend fun getArticleDetails(articleId: String): ArticleDetailsApi

  suspend fun sendArticleFeedback(articleId: String, body: ArticleFeedbackBodyApi)

  suspend fun getBeaconConfig(): BeaconConfigApi

  suspend fun getAgents(): List<BeaconAgent>

  suspend fun getCustomFields(): List<CustomField>

  /** Returns the id of the new conversation. */
  suspend fun createConversation(
    formValues: FormFieldValues,
    attachmentIds: List<String>,
    customFields: List<CustomFieldValue>,
    events: List<TimelineEvent>,
    sessionAttributes: Map<String, String>
  ): String

  /** Returns the id the server gave the upload. */
  suspend fun uploadAttachment(attachment: Attachment): String

  /**
   * Needs both the conversation id and the attachment id, unlike downloadAttachment, which takes a
   * full URL.
   */
  suspend fun downloadThreadAttachment(conversationId: String, attachmentId: String): ResponseBody

  suspend fun getConversationsCount(): Int

  /**
   * Fetches one page of conversations; getConversationsCount gives the total without fetching a
   * page.
   */
  suspend fun getConversations(page: Int): BeaconConversationsApi

  suspend fun getConversation(conversationId: String): ConversationApi

  suspend fun getConversationThreads(conversationId: String, page: Int): ConversationThreadsApi

  suspend fun markConversationThreadAsRead(conversationId: String, threadId: String)

  suspend fun sendMessage(conversationId: String, message: String, attachmentIds: List<String>)

  suspend fun identifyCustomer(user: BeaconUser): CustomerStatus

  /** True when registered, false when the server does not know the app or device (404). */
  suspend fun registerPushToken(token: String): Boolean

  /** True when subscribed, false when the conversation is unknown (404). */
  suspend fun subscribeToConversation(conversationId: String): Boolean

  /**
   * Identified customers get their token by customer id; getAnonymousChatToken needs no id.
   */
  suspend fun getChatToken(customerId: String): String

  suspend fun getAnonymousChatToken(): String

  /** Fetches the bytes at a full URL. */
  suspend fun downloadAttachment(url: String): ResponseBody
}
