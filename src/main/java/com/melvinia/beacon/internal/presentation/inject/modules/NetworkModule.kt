/*
 * Registers, with Koin, the network objects the SDK needs: device and SDK information, a Moshi
 * converter provider, four request interceptors, one OkHttpClient built from them, and the
 * BeaconUiApiService on top of that client. Each binding is a single, so every get() of a type
 * returns one shared instance. The interceptors take their information and datastore objects
 * through get(), and createOkHttpClient puts all four into one client. provideApiClient exposes a
 * second module whose ApiClient builds on the service and converter registered here.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import api.ConverterProvider
import beacon.api.ApiClient
import beacon.api.BeaconApiClient
import beacon.api.MockApiClient
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.util.AndroidDeviceInformation
import com.melvinia.beacon.internal.core.util.BeaconSDKInformation
import com.melvinia.beacon.internal.core.util.DeviceInformation
import com.melvinia.beacon.internal.core.util.SDKInformation
import com.melvinia.beacon.internal.data.remote.BeaconUiApiService
import app.attributes.MoshiConverters
import app.cookies.CookieInterceptor
import app.http.ClientBuilder
import app.http.DeviceIdInterceptor
import app.http.SdkHeaderInterceptor
import app.http.UserAgentInterceptor
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module

internal val networkModule =
    module {

        // These are bound to their interfaces so that the interceptors below can resolve them by
        // that type.
        single<DeviceInformation> { AndroidDeviceInformation() }

        single<SDKInformation> { BeaconSDKInformation() }

        single<ConverterProvider> { MoshiConverters }

        single<SdkHeaderInterceptor> {
            SdkHeaderInterceptor(
                sdkInformation = get()
            )
        }

        single<CookieInterceptor> { CookieInterceptor(get()) }

        single<UserAgentInterceptor> {
            UserAgentInterceptor(
                beaconDatastore = get(),
                deviceInformation = get(),
                sdkInformation = get()
            )
        }

        single<DeviceIdInterceptor> { DeviceIdInterceptor(beaconDatastore = get()) }

        // With no type given, this registers under createOkHttpClient's return type, OkHttpClient,
        // which BeaconUiApiService gets below. Beacon.logsEnabled() is read only once, when Koin
        // first builds this single, so later changes to the flag do not reach the client.
        single {
            createOkHttpClient(
                logsEnabled = Beacon.logsEnabled(),
                docsCookieInterceptor = get(),
                sdkHeaderInterceptor = get(),
                deviceIdInterceptor = get(),
                userAgentInterceptor = get()
            )
        }

        single<BeaconArticlesSuggestionConverter> { BeaconArticlesSuggestionConverter() }

        // parser is resolved by the declared type of the factory parameter.
        single<BeaconUiApiService> {
            BeaconUiApiService.createService(
                okHttpClient = get(),
                parser = get()
            )
        }
    }

private val apiClientModule =
    module {
        // The two get() calls without a type are resolved from BeaconApiClient's constructor
        // parameter types. The BeaconDatastore binding must also be present in the same Koin
        // context.
        single<ApiClient> {
            BeaconApiClient(
                get<com.melvinia.beacon.BeaconDatastore>(),
                get<BeaconUiApiService>(),
                get(),
                get(),
                get<BeaconArticlesSuggestionConverter>()
            )
        }
    }

private val mockApiClientModule =
    module {
        single<ApiClient> {
            MockApiClient(
                get<ConverterProvider>()
            )
        }
    }

fun provideApiClient(): Module = apiClientModule

private fun createOkHttpClient(
    logsEnabled: Boolean,
    docsCookieInterceptor: CookieInterceptor,
    sdkHeaderInterceptor: SdkHeaderInterceptor,
    deviceIdInterceptor: DeviceIdInterceptor,
    userAgentInterceptor: UserAgentInterceptor
): OkHttpClient {
    // The one logsEnabled flag turns on both debug mode and logging.
    return ClientBuilder()
        .setDebugEnabled(logsEnabled)
        .setLoggingEnabled(logsEnabled)
        .setCookieInterceptor(docsCookieInterceptor)
        .setUserAgentInterceptor(userAgentInterceptor)
        .setSdkHeaderInterceptor(sdkHeaderInterceptor)
        .setDeviceIdInterceptor(deviceIdInterceptor)
        .build()
}
