/*
 * The backend contract the use cases depend on: configuration, agents, custom fields, help
 * articles, conversations and their threads. Every call suspends and returns API model types.
 * Failures surface as exceptions, which callers such as MarkThreadReadUseCase catch and wrap.
 */
package app.repository

import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField

/**
 * What the use cases read from and send to the Beacon backend; BeaconRepositoryImpl adds the
 * config and agents caches over ApiClient.
 */
internal interface BeaconRepository {

  /**
   * configSource decides whether a stored or a server copy is returned, as set out in
   * ConfigSource.
   */
  suspend fun getConfig(configSource: ConfigSource): BeaconConfigApi

  suspend fun getAgents(): List<BeaconAgent>

  suspend fun getCustomFields(): List<CustomField>

  /**
   * The search has two forms; searchArticlesPage takes an explicit page number.
   */
  suspend fun searchArticles(query: String): ArticleSearchResponseApi

  suspend fun searchArticlesPage(query: String, page: Int): ArticleSearchResponseApi

  suspend fun getArticleDetails(articleId: String): ArticleDetailsApi

  /**
   * Sends the body for one article and returns nothing on success.
   */
  suspend fun submitArticleFeedback(articleId: String, body: ArticleFeedbackBodyApi)

  suspend fun getSuggestionFallback(): List<ArticleApi>

  /**
   * Returns only the count, not the conversations themselves.
   */
  suspend fun countConversations(): Int

  /**
   * Conversations come page by page; page picks which one.
   */
  suspend fun fetchConversations(page: Int): BeaconConversationsApi

  suspend fun fetchConversation(conversationId: String): ConversationApi

  /**
   * Threads are paged within a single conversation.
   */
  suspend fun loadThreads(conversationId: String, page: Int): ConversationThreadsApi

  /**
   * Returns nothing on success, so a failure is known only from an exception.
   */
  suspend fun markThreadAsRead(conversationId: String, threadId: String)
}
