package beacon.screen

import app.chat.ChatAgentAvailabilityUseCase
import app.chat.session.ChatStateHolder
import app.config.ConfigLoader
import app.config.IdentifyCustomerUseCase
import app.repository.ConfigSource
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.model.BeaconScreens

/**
 * Decides which Beacon screen to show given a [BeaconScreenSelector].
 */
internal class BeaconScreenRouter(
    private val datastore: BeaconDatastore,
    private val chatState: ChatStateHolder,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase,
    private val getConfigUseCase: ConfigLoader,
) {
    /**
     * Loading is returned both when a chat is already active and when chat has agents available.
     */
    internal sealed class ScreenResult {
        object LoadingResult : ScreenResult()

        data class Error(
            val exception: Throwable,
        ) : ScreenResult()

        data class GoToArticle(
            val id: String,
        ) : ScreenResult()

        object ContactFormResult : ScreenResult()

        object PreviousMessagesResult : ScreenResult()

        object DisabledResult : ScreenResult()
    }

    /**
     * Stores the signature in the datastore and then fetches the config to route.
     *
     * @param selector Parameters that determine the target screen and related data.
     * @param signature The user signature to store before fetching the config.
     * @return [ScreenResult] indicating the screen to navigate or an error result.
     */
    suspend fun routeWithSignature(
        selector: BeaconScreenSelector,
        signature: String,
    ): ScreenResult {
        // The signature is stored before the config fetch and customer identification run, so both
        // happen after it is in the datastore. Keep this order.
        datastore.signature = signature
        // This path always loads from the cache source.
        return fetchConfigAndRoute(selector, source = ConfigSource.CACHE)
    }

    /**
     * Fetches the config for [source] and maps it to a [ScreenResult] via [routeToScreen].
     *
     * @param selector Parameters that determine the target screen and related data.
     * @param source The config source to fetch from.
     * @return [ScreenResult] indicating the screen to navigate or an error result.
     */
    private suspend fun fetchConfigAndRoute(
        selector: BeaconScreenSelector,
        source: ConfigSource,
    ): ScreenResult =
        when (val result = getConfigUseCase.fetchConfig(source)) {
            is ConfigLoader.ConfigResult.Success ->
                routeWithConfig(
                    selector = selector,
                    api = result.beaconConfig,
                )

            is ConfigLoader.ConfigResult.Failure ->
                ScreenResult.Error(exception = result.exception)
        }

    /**
     * Applies routing rules using a [BeaconConfigApi]:
     * - If a chat is active, returns Loading.
     * - Otherwise identifies the customer and determines which screen to show.
     */
    private suspend fun routeWithConfig(
        selector: BeaconScreenSelector,
        api: BeaconConfigApi,
    ): ScreenResult {
        // An active chat returns Loading before identification, so neither the config flags nor
        // the selector are consulted.
        if (chatState.isActive()) {
            return ScreenResult.LoadingResult
        }
        // Any exception from identify(), the flag reads or routeToScreen becomes an Error result
        // instead of propagating. This includes the IllegalArgumentException thrown for screens
        // with no route here.
        return runCatching {
            identifyCustomerUseCase.identify()
            val messagingEnabled = api.messagingEnabled
            val docsEnabled = api.docsEnabled
            val chatEnabled = api.messaging.chatEnabled
            routeToScreen(selector, messagingEnabled, docsEnabled, chatEnabled)
        }.getOrElse { ScreenResult.Error(exception = it) }
    }

    /**
     * Maps the selector's screen and the config flags to a [ScreenResult].
     */
    private suspend fun routeToScreen(
        selector: BeaconScreenSelector,
        messagingEnabled: Boolean,
        docsEnabled: Boolean,
        chatEnabled: Boolean,
    ): ScreenResult =
        when (selector.screen) {
            // The argument is read before the gate is checked, so empty args yield Error even when
            // docs are disabled.
            BeaconScreens.ARTICLE_SCREEN ->
                orDisabled(
                    gate = docsEnabled,
                    result = ScreenResult.GoToArticle(id = selector.args[0]),
                )

            BeaconScreens.CONTACT_FORM_SCREEN ->
                orDisabled(
                    gate = messagingEnabled,
                    result = ScreenResult.ContactFormResult,
                )

            BeaconScreens.PREVIOUS_MESSAGES ->
                orDisabled(
                    gate = messagingEnabled,
                    result = ScreenResult.PreviousMessagesResult,
                )

            // Chat checks chatEnabled first. messagingEnabled only matters when no agent is
            // available.
            BeaconScreens.CHAT -> checkChatAvailable(messagingEnabled, chatEnabled)
            else -> throw IllegalArgumentException("The ${selector.screen} route is handled by the AskAnswers(home) screen.")
        }

    /**
     * Guards screen access by [gate]. When open, returns [result]; when closed, returns
     * [ScreenResult.DisabledResult].
     */
    private fun orDisabled(
        gate: Boolean,
        result: ScreenResult,
    ): ScreenResult = if (gate) result else ScreenResult.DisabledResult

    /**
     * Decides what CHAT should show given whether chat is enabled and whether agents are available.
     * - Disabled chat -> Disabled
     * - Chat enabled but no agents -> ContactFormResult (when messaging is enabled), else Disabled
     * - Otherwise -> Loading
     */
    private suspend fun checkChatAvailable(
        messagingEnabled: Boolean,
        chatEnabled: Boolean,
    ) = when {
        // Agent availability is queried only when chat is enabled, since the when stops at the
        // first matching branch.
        chatEnabled.not() -> ScreenResult.DisabledResult
        !chatAgentAvailabilityUseCase.hasAvailableAgents() ->
            orDisabled(messagingEnabled, ScreenResult.ContactFormResult)
        else -> ScreenResult.LoadingResult
    }
}
