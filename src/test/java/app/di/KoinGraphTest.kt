/*
 * Starts the SDK as an app would, then asks the global container for every registered definition
 * by its primary type and qualifier, collecting one line per definition that cannot be built. Each
 * failure is reported by its deepest cause, found by following `cause` to the end of the chain.
 * `NoParameterFoundException` is skipped because those definitions need `parametersOf` from their
 * caller.
 */
package app.di

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconInitProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.error.NoParameterFoundException
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Every definition of the SDK's container resolves: each `get()` meets a definition and its class's
 * constructor. Definitions that take their caller's parameters (parametersOf) are left to their screens.
 */
@RunWith(RobolectricTestRunner::class)
class KoinGraphTest {

  @OptIn(KoinInternalApi::class)
  @Test
  fun `every definition in the module list resolves`() {
    Robolectric.setupContentProvider(BeaconInitProvider::class.java, "com.melvinia.beacon.ui.beaconinitprovider")
    Beacon.Builder().withBeaconId("beacon-1").build()
    val koin = KoinModules.koinApplication!!.koin
    // `distinct()` keeps one entry per definition, since a definition can sit in the registry
    // under more than one key. `instanceRegistry` is internal Koin API, hence the opt-in.
    val failures = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct().mapNotNull { definition ->
      runCatching { koin.get<Any>(definition.primaryType, definition.qualifier) }
        .exceptionOrNull()?.let { generateSequence(it) { e -> e.cause }.last() }
        ?.takeUnless { it is NoParameterFoundException }?.let { "${definition.primaryType.simpleName}: $it" }
    }
    // Comparing the joined list with empty text makes a failing assertion print every broken
    // definition, not just a count.
    assertEquals("", failures.joinToString("\n"))
  }
}
