/*
 * Fronts the API client with short-lived caching for the config and the agent list, and passes
 * every other call straight through. Fetch times are kept in fields on the instance, and isStale
 * compares them with the device clock. A new instance therefore fetches again on its first config
 * or agent call. Each getConfig call ends by pushing the config's color and labels into the shared
 * color and string holders, so those holders follow the latest valid config.
 */
package app.repository

import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.BeaconColors
import beacon.api.ApiClient
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.util.DeviceTime
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.extensions.parseColor
import org.threeten.bp.LocalDateTime

internal class BeaconRepositoryImpl(
    private val apiClient: ApiClient,
    private val datastore: BeaconDatastore,
    private val beaconColors: BeaconColors,
    private val stringResolver: BeaconStrings,
    private val deviceTime: DeviceTime
) : BeaconRepository {

    /**
     * Null until the first agent fetch, which makes isStale report true.
     */
    private var lastAgentsFetch: LocalDateTime? = null

    private var lastConfigFetch: LocalDateTime? = null

    /**
     * A refresh happens when the stored config is invalid, even if it was fetched moments ago.
     */
    private fun shouldRefreshConfig(): Boolean =
        !datastore.configWithOverrides.isValid ||
            isStale(lastConfigFetch, CONFIG_TIME_THRESHOLD_IN_SECS)

    private fun storeConfig(configApi: BeaconConfigApi) {
        datastore.rawConfig = configApi
        lastConfigFetch = deviceTime.getNow()
    }

    private fun applyBrandingAndLabels(configWithOverrides: BeaconConfigApi) {
        // An invalid config leaves the current color and labels untouched.
        if (!configWithOverrides.isValid) return
        configWithOverrides.let { config ->
            beaconColors.setPrimaryColor(config.display.color.parseColor())
            stringResolver.setLabels(config.labels)
        }
    }

    private fun isStale(timestamp: LocalDateTime?, seconds: Long): Boolean {
        timestamp ?: return true
        // With now at 12:00:00 and 60 seconds, the cutoff is 11:59:00. A fetch at 11:58:59 counts
        // as stale, while one at exactly 11:59:00 does not.
        return deviceTime.getNow().minusSeconds(seconds).isAfter(timestamp)
    }

    /**
     * CACHE never calls the network, DEFAULT calls it only when the config is stale or invalid,
     * and REMOTE_ONLY always calls it. Every branch returns configWithOverrides read back from the
     * datastore, not the fetched object.
     */
    override suspend fun getConfig(configSource: ConfigSource): BeaconConfigApi {
        val beaconConfig = when (configSource) {
            ConfigSource.CACHE -> datastore.configWithOverrides
            ConfigSource.DEFAULT -> {
                if (shouldRefreshConfig()) {
                    storeConfig(apiClient.getBeaconConfig())
                }
                datastore.configWithOverrides
            }
            ConfigSource.REMOTE_ONLY -> {
                storeConfig(apiClient.getBeaconConfig())
                datastore.configWithOverrides
            }
        }
        applyBrandingAndLabels(beaconConfig)
        return beaconConfig
    }

    override suspend fun searchArticles(query: String): ArticleSearchResponseApi {
        return apiClient.searchArticles(query)
    }

    override suspend fun searchArticlesPage(
        query: String,
        page: Int
    ): ArticleSearchResponseApi {
        return apiClient.searchArticles(query, page)
    }

    override suspend fun submitArticleFeedback(
        articleId: String,
        body: ArticleFeedbackBodyApi
    ) {
        apiClient.sendArticleFeedback(articleId, body)
    }

    override suspend fun getAgents(): List<BeaconAgent> {
        // An empty agent list from the API counts as missing, so the next call fetches again even
        // within three minutes.
        if (datastore.agents.isEmpty() || isStale(lastAgentsFetch, AGENTS_TIME_THRESHOLD_IN_SECS)) {
            datastore.agents = apiClient.getAgents()
            lastAgentsFetch = deviceTime.getNow()
        }
        return datastore.agents
    }

    override suspend fun getCustomFields(): List<CustomField> {
        // When custom fields are disabled, no request is made and an empty list is returned.
        return if (datastore.contactFormOptions.customFieldsEnabled) {
            apiClient.getCustomFields()
        } else emptyList()
    }

    override suspend fun getArticleDetails(articleId: String): ArticleDetailsApi =
        apiClient.getArticleDetails(articleId)

    override suspend fun getSuggestionFallback(): List<ArticleApi> = apiClient.getArticleSuggestions()

    override suspend fun countConversations(): Int = apiClient.getConversationsCount()

    override suspend fun fetchConversations(page: Int): BeaconConversationsApi =
        apiClient.getConversations(page)

    override suspend fun fetchConversation(conversationId: String): ConversationApi =
        apiClient.getConversation(conversationId)

    override suspend fun loadThreads(conversationId: String, page: Int): ConversationThreadsApi =
        apiClient.getConversationThreads(conversationId, page)

    override suspend fun markThreadAsRead(conversationId: String, threadId: String) =
        apiClient.markConversationThreadAsRead(conversationId, threadId)

    companion object {
        const val CONFIG_TIME_THRESHOLD_IN_SECS = 60L
        // Agents stay fresh for 180 seconds, three times as long as the config.
        const val AGENTS_TIME_THRESHOLD_IN_SECS = 60L * 3
    }
}
