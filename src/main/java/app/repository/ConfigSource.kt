/*
 * The argument to BeaconRepository.getConfig that chooses between the stored and the remote
 * configuration.
 */
package app.repository

/**
 * Where a read may come from: CACHE only the stored copy, DEFAULT the stored copy unless it is
 * invalid or stale, REMOTE_ONLY always the server.
 */
enum class ConfigSource {
  CACHE,
  DEFAULT,
  REMOTE_ONLY
}
