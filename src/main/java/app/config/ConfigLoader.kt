/*
 * Fetches a beacon config through the repository and wraps the outcome in ConfigResult, so callers
 * branch on Success or Failure instead of catching exceptions; an invalid config read from CACHE
 * triggers a second, REMOTE_ONLY fetch.
 */
package app.config

import app.repository.BeaconRepository
import app.repository.ConfigSource
import com.melvinia.beacon.internal.core.model.BeaconConfigApi

internal class ConfigLoader(private val beaconRepository: BeaconRepository) {

    suspend fun fetchConfig(source: ConfigSource = ConfigSource.DEFAULT): ConfigResult {
        return try {
            val beaconConfig = beaconRepository.getConfig(source)
            if (beaconConfig.isValid) {
                ConfigResult.Success(beaconConfig)
            } else {
                // An invalid cached config is retried against the remote source only.
                when (source) {
                    // The config from this second fetch is returned without its own isValid check.
                    ConfigSource.CACHE ->
                        ConfigResult.Success(
                            beaconConfig =
                                beaconRepository.getConfig(ConfigSource.REMOTE_ONLY)
                        )
                    else -> throw ConfigInvalidException()
                }
            }
        } catch (e: Exception) {
            // Any exception from either getConfig call ends here as Failure, including the
            // ConfigInvalidException thrown for invalid configs from sources other than CACHE.
            ConfigResult.Failure(exception = e)
        }
    }

    sealed class ConfigResult {
        data class Success(val beaconConfig: BeaconConfigApi) : ConfigResult()
        data class Failure(val exception: Exception) : ConfigResult()
    }
}
