/*
 * Drives the SDK's API layer end to end against the local HTTP server `standIn`, which each test
 * instance starts and points the SDK at. `koin()` first builds the SDK through `Beacon.Builder`,
 * which fills the process-wide datastore. It then assembles a separate Koin application from the
 * network modules plus the local definitions the API jobs need, all resolving against that same
 * datastore. Tests call config loading, identify, push registration and article search, then check
 * what the server recorded and what the datastore and cookie store hold.
 */
package app.config

import app.beacon.attachments.AttachmentManager
import app.beacon.attachments.AttachmentUploader
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.ThemeColors
import app.beacon.attachments.UriPermissions
import app.cookies.KeyValueStorage
import app.docs.cookie.SetCookieHandler
import app.docs.cookie.SharedPrefsCookieStore
import app.http.ApiAddress
import app.push.PushTokenRegistrar
import app.repository.BeaconRepository
import app.repository.BeaconRepositoryImpl
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.BeaconInitProvider
import com.melvinia.beacon.internal.core.util.AndroidDeviceTime
import com.melvinia.beacon.internal.presentation.inject.modules.networkModule
import com.melvinia.beacon.internal.presentation.inject.modules.provideApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import standin.beaconapi.BeaconApiStandIn

/** The jobs of the API layer against the Beacon API stand-in, wired by the SDK's network module. */
@RunWith(RobolectricTestRunner::class)
class ApiJobsTest {

  private val context = RuntimeEnvironment.getApplication()
  /**
   * Started at construction, so each test method (JUnit makes a new instance per test) gets its
   * own server, which `stop()` shuts down again.
   */
  private val standIn = BeaconApiStandIn().start()

  @After
  fun stop() {
    standIn.stop()
    // `ApiAddress` outlives the test instance, so it is reset after every test, keeping the next
    // test from inheriting this one's address.
    ApiAddress.set(null)
  }

  /**
   * `build()` comes first so that the datastore read on the next line reflects this beacon id and
   * server url. A second call, as in the config test, rebuilds the SDK with another id and returns
   * a fresh container.
   */
  private fun koin(beaconId: String): Koin {
    Beacon.Builder().withContext(context).withApiAddress(standIn.url).withBeaconId(beaconId).build()
    val datastore = BeaconInitProvider.datastore()
    // `koinApplication` makes a standalone container that is not started globally, so it does not
    // replace the SDK's own, and each `get()` below resolves only from these modules.
    return koinApplication {
      modules(networkModule, provideApiClient(), module {
        single<BeaconDatastore> { datastore }
        single<KeyValueStorage> { SharedPrefsCookieStore(context) }
        single { SetCookieHandler(get()) }
        single { BeaconStrings(context.resources, get()) }
        single { AttachmentUploader(AttachmentManager(context, UriPermissions(context)), get()) }
        single<BeaconRepository> { BeaconRepositoryImpl(get(), get(), ThemeColors(context, get()), get(), AndroidDeviceTime()) }
      })
    }.koin
  }

  @Test
  fun `the config loads from the backend and the overrides apply over it`() = runBlocking {
    val koin = koin("standin-beacon")
    // The override is set after build and before the fetch. The assertions show it lands on the
    // merged config, while `rawConfig` in the datastore keeps the backend's own true value.
    Beacon.setOverrideChatEnabled(false)
    val config = (ConfigLoader(koin.get()).fetchConfig() as ConfigLoader.ConfigResult.Success).beaconConfig
    assertEquals("Stand-in Support", config.name)
    assertTrue(config.messagingEnabled)
    assertFalse(config.messaging.chatEnabled)
    assertTrue(BeaconInitProvider.datastore().rawConfig.messaging.chatEnabled)

    // A beacon id the server does not know makes `fetchConfig` return `Failure` wrapping
    // Retrofit's `HttpException`, here with code 404.
    val unknown = ConfigLoader(koin("no-such-beacon").get()).fetchConfig() as ConfigLoader.ConfigResult.Failure
    assertEquals(404, (unknown.exception as HttpException).code())
  }

  @Test
  fun `identify reaches the backend once, then push registration and subscription follow`() = runBlocking {
    val koin = koin("standin-beacon")
    val datastore = BeaconInitProvider.datastore()
    Beacon.identify("ann@example.com", "Ann Bee")
    Beacon.setFirebaseCloudMessagingToken("fcm-token-1")
    // The registrar reads the token that `setFirebaseCloudMessagingToken` just wrote into the same
    // datastore.
    val registrar = PushTokenRegistrar(koin.get(), datastore)
    // No customer record yet: the backend answers 404 and the token stays unregistered.
    registrar.registerPushToken()
    assertFalse(datastore.pushTokenRegistered)

    val identify = IdentifyCustomerUseCase(datastore, koin.get())
    // A successful identify clears `shouldIdentifyCustomer`, the flag that gates whether the use
    // case calls the backend.
    assertEquals(IdentifyCustomerUseCase.IdentifyResult.Identified, identify.identify())
    assertFalse(datastore.shouldIdentifyCustomer)

    // With the customer now known, subscribing registers the token first, even for an unknown
    // conversation. The server then holds the token under beacon id, package name and install id.
    registrar.subscribeToConversation("no-such-conversation")
    assertTrue(datastore.pushTokenRegistered)
    assertEquals("fcm-token-1", standIn.pushToken("standin-beacon", context.packageName, datastore.installId))
    assertFalse(registrar.needsPushTokenRegistration())
  }

  @Test
  fun `the SDK's headers go out, and the docs cookies a reply sets come back on the next docs request`() = runBlocking {
    val koin = koin("standin-beacon")
    val datastore = BeaconInitProvider.datastore()
    val repository = koin.get<BeaconRepository>()
    // The first search has no docs cookies to send. The reply's cookies are kept in
    // `SharedPrefsCookieStore` through `SetCookieHandler`, giving visit "1" and a session id.
    repository.searchArticles("password")
    val cookies = koin.get<KeyValueStorage>() as SharedPrefsCookieStore
    assertEquals("1", cookies.getDocsVisit())
    val session = cookies.getDocsSessionId()

    // The second search sends both cookies in one header, session first, and its reply raises the
    // visit count to "2".
    repository.searchArticles("password")
    val sent = standIn.received.last().headers
    assertEquals("beacon_docs_session_id=$session;beacon_docs_visit=1", sent["cookie"])
    assertEquals("2", cookies.getDocsVisit())
    // Every request carries the install id as device id, the SDK origin and release, and a user
    // agent that starts with the app id and SDK version.
    assertEquals(datastore.installId, sent["beacon-device-id"])
    assertEquals("Beacon-Android", sent["melvinia-origin"])
    assertEquals(Beacon.version(), sent["melvinia-release"])
    assertTrue(sent["user-agent"]!!.startsWith("${datastore.appId} Android/${Beacon.version()} ("))
  }
}
