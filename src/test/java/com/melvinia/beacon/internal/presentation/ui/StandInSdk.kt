package com.melvinia.beacon.internal.presentation.ui

import android.os.Looper
import app.beacon.attachments.AttachmentManager
import app.beacon.attachments.AttachmentUploader
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.ThemeColors
import app.beacon.attachments.UriPermissions
import app.config.IdentifyCustomerUseCase
import app.docs.cookie.SetCookieHandler
import app.docs.cookie.SharedPrefsCookieStore
import app.http.ApiAddress
import app.http.ApiAddressInterceptor
import app.push.PushTokenRegistrar
import app.repository.BeaconRepositoryImpl
import app.repository.ConfigSource
import app.viewmodel.BaseViewModel
import app.viewmodel.ReducingStateStore
import beacon.api.BeaconApiClient
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconInitProvider
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.util.AndroidDeviceTime
import com.melvinia.beacon.internal.data.remote.BeaconUiApiService
import app.attributes.MoshiConverters
import drafts.DraftStore
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.beaconapi.BeaconApiStandIn
import java.util.concurrent.TimeUnit

/**
 * The SDK started and its API layer built as the network module builds it, against the Beacon API
 * stand-in answering through a MockWebServer, so a test can also read what the SDK sent.
 */
internal class StandInSdk {
  val context = RuntimeEnvironment.getApplication()
  val standIn = BeaconApiStandIn()
  private val server = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val reply = standIn.handle(
          BeaconApiStandIn.Request(
            request.method!!, url.encodedPath, url.queryParameterNames.associateWith { url.queryParameter(it).orEmpty() },
            request.headers.associate { it.first.lowercase() to it.second }, request.body.readByteArray()
          )
        )
        return MockResponse().setResponseCode(reply.code).setBody(Buffer().write(reply.body))
          .apply { reply.headers.forEach { addHeader(it.first, it.second) } }
      }
    }
    start()
  }

  init {
    ApiAddress.set(server.url("/").toString())
    Robolectric.setupContentProvider(BeaconInitProvider::class.java, "com.melvinia.beacon.ui.beaconinitprovider")
    Beacon.Builder().withBeaconId("standin-beacon").build()
  }

  val datastore = BeaconInitProvider.datastore()
  private val strings = BeaconStrings(context.resources, datastore)
  val uploader = AttachmentUploader(AttachmentManager(context, UriPermissions(context)), strings)
  val api = BeaconApiClient(
    datastore,
    BeaconUiApiService.createService(OkHttpClient.Builder().addInterceptor(ApiAddressInterceptor()).build(), MoshiConverters),
    SetCookieHandler(SharedPrefsCookieStore(context)),
    uploader,
    BeaconArticlesSuggestionConverter()
  )
  val repository = BeaconRepositoryImpl(api, datastore, ThemeColors(context, datastore), strings, AndroidDeviceTime())
  val push = PushTokenRegistrar(api, datastore)
  val identify = IdentifyCustomerUseCase(datastore, api)
  val drafts = DraftStore(context, MoshiConverters)

  init {
    runBlocking { repository.getConfig(ConfigSource.REMOTE_ONLY) }
  }

  /** A screen's view model as DomainModule wraps it, observed as the screen observes it. */
  fun screen(presenter: BaseViewModel) = ReducingStateStore(presenter).also {
    it.stateLiveData.observeForever {}
    it.eventLiveData.observeForever {}
  }

  fun <T> await(read: () -> T?): T {
    repeat(1000) {
      shadowOf(Looper.getMainLooper()).idle()
      read()?.let { return it }
      Thread.sleep(10)
    }
    throw AssertionError("nothing came")
  }

  /** The requests sent since the last call, oldest first. */
  fun requests(): List<RecordedRequest> = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.toList()

  fun close() {
    server.shutdown()
    ApiAddress.set(null)
  }
}
