package app.repository

import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.ViewportMetrics
import beacon.api.ApiClient
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.util.DeviceTime
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.presentation.extensions.parseColor
import org.threeten.bp.LocalDateTime

class BeaconRepositoryImpl(
    private val apiClient: ApiClient,
    private val datastore: BeaconDatastore,
    private val beaconColors: ViewportMetrics,
    private val stringResolver: BeaconStrings,
    private val deviceTime: DeviceTime
) : BeaconRepository {

    /**
     * Held in memory only; null means not fetched by this instance, which isStale treats as stale.
     */
    private var lastAgentsFetch: LocalDateTime? = null

    private var lastConfigFetch: LocalDateTime? = null

    /**
     * Refetch when the stored config is invalid or the last fetch is over 60 seconds old.
     */
    private fun shouldRefreshConfig(): Boolean =
        !datastore.getConfigWithOverrides().isValid() ||
            isStale(lastConfigFetch, CONFIG_TIME_THRESHOLD_IN_SECS)

    /**
     * The timestamp is set only after storing, so a failed getConfig call leaves the previous
     * fetch time in place.
     */
    private fun storeConfig(configApi: BeaconConfigApi) {
        datastore.setRawConfig(configApi)
        lastConfigFetch = deviceTime.getNow()
    }

    /**
     * An invalid config leaves the current colors and labels unchanged.
     */
    private fun applyBrandingAndLabels(configWithOverrides: BeaconConfigApi) {
        if (!configWithOverrides.isValid()) return
        configWithOverrides.let { config ->
            beaconColors.setScrollOffset(parseColor(config.display.color))
            stringResolver.setLabels(config.labels)
        }
    }

    private fun isStale(timestamp: LocalDateTime?, seconds: Long): Boolean {
        timestamp ?: return true
        // Stale only when strictly older than the threshold. Fetched at 10:00:00 with 60 seconds,
        // it is still fresh at 10:01:00 and stale at 10:01:01.
        return deviceTime.getNow().minusSeconds(seconds).isAfter(timestamp)
    }

    override suspend fun getArticles(id: String): List<ArticleApi> {
        return apiClient.getArticles(id)
    }

    override suspend fun getCollections(): List<CollectionApi> {
        return apiClient.getCollections()
    }

    override suspend fun getArticlesPage(
        id: String,
        page: Int
    ): List<ArticleApi> {
        return apiClient.getArticlesPage(id, page)
    }

    /**
     * CACHE never calls the network, DEFAULT fetches only when the stored config is invalid or
     * stale, and REMOTE_ONLY always fetches. Every source returns the stored config with
     * overrides, not the raw response.
     */
    override suspend fun getConfig(configSource: ConfigSource): BeaconConfigApi {
        val beaconConfig = when (configSource) {
            ConfigSource.CACHE -> datastore.getConfigWithOverrides()
            ConfigSource.DEFAULT -> {
                if (shouldRefreshConfig()) {
                    storeConfig(apiClient.getConfig())
                }
                datastore.getConfigWithOverrides()
            }
            ConfigSource.REMOTE_ONLY -> {
                storeConfig(apiClient.getConfig())
                datastore.getConfigWithOverrides()
            }
        }
        // Runs for every source, cached ones included.
        applyBrandingAndLabels(beaconConfig)
        return beaconConfig
    }

    override suspend fun getCategories(): List<CategoryApi> {
        return apiClient.getCategories()
    }

    override suspend fun getArticleCount(id: Int): Int {
        return apiClient.getArticleCount(id)
    }

    override suspend fun searchArticles(query: String): BeaconSearchResultsApi {
        return apiClient.searchArticles(query)
    }

    override suspend fun searchArticlesPage(
        query: String,
        page: Int
    ): BeaconSearchResultsApi {
        return apiClient.searchArticlesPage(query, page)
    }

    override suspend fun submitFeedback(
        id: String,
        feedback: String
    ) {
        apiClient.submitFeedback(id, feedback)
    }

    override suspend fun submitArticleFeedback(
        id: String,
        feedback: ArticleFeedbackBodyApi
    ) {
        apiClient.submitArticleFeedback(id, feedback)
    }

    override suspend fun getAgents(): List<BeaconAgentApi> {
        // Refresh when the cached list is empty or over 180 seconds old; an empty response is
        // therefore refetched on every call.
        if (datastore.getAgents().isEmpty() || isStale(lastAgentsFetch, AGENTS_TIME_THRESHOLD_IN_SECS)) {
            datastore.setAgents(apiClient.getAgents())
            lastAgentsFetch = deviceTime.getNow()
        }
        return datastore.getAgents()
    }

    override suspend fun getCustomFields(): List<CustomFieldApi> {
        // When custom fields are disabled, no request is made.
        return if (datastore.getContactFormOptions().customFieldsEnabled) {
            apiClient.getCustomFields()
        } else emptyList()
    }

    companion object {
        const val CONFIG_TIME_THRESHOLD_IN_SECS = 60L
        const val AGENTS_TIME_THRESHOLD_IN_SECS = 60L * 3
    }
}
