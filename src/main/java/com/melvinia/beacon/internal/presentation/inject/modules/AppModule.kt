/*
 * Declares the app-wide Koin bindings for resources, device time, the repository, attachment and
 * link helpers, and the shared coroutine setup. Singletons are shared, factories give a fresh
 * helper per request, and each get() resolves by the expected type.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import app.beacon.attachments.AttachmentManager
import app.beacon.attachments.AttachmentUploader
import app.beacon.attachments.BeaconStrings
import app.beacon.attachments.CustomTabsLauncher
import app.beacon.attachments.FileDownloader
import app.beacon.attachments.ThemeColors
import app.beacon.attachments.BeaconColors
import app.beacon.attachments.UriPermissions
import com.melvinia.beacon.internal.core.util.AndroidDeviceTime
import com.melvinia.beacon.internal.core.util.DeviceTime
import com.melvinia.common.coroutines.AppCoroutineScope
import com.melvinia.common.coroutines.DefaultDispatcherProvider
import com.melvinia.common.coroutines.DispatcherProvider
import com.melvinia.common.mvi.MviCoroutineConfig
import app.repository.BeaconRepository
import app.error.ReducerExceptionHandler
import beacon.navigation.ActivityGate
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import app.repository.BeaconRepositoryImpl
import app.timeline.TimelineCache
import urls.DocsUrlRewriter

/**
 * createdAtStart builds every single here eagerly when Koin starts, so androidContext() must
 * already be set in startKoin.
 */
val appModule = module(createdAtStart = true) {
    single {
        BeaconStrings(androidContext().resources, get())
    }
    single<BeaconColors> {
        ThemeColors(androidContext(), get())
    }
    single<DeviceTime> {
        AndroidDeviceTime()
    }
    // Bound under the BeaconRepository interface only, so consumers must request that type.
    single<BeaconRepository> {
        BeaconRepositoryImpl(
            get(), get(), get(), get(),
            deviceTime = get()
        )
    }
    // Registers the existing TimelineCache value rather than constructing one.
    single { TimelineCache }
    factory {
        CustomTabsLauncher(androidContext(), get())
    }
    factory { DocsUrlRewriter(get()) }
    factory { UriPermissions(androidContext()) }
    factory { AttachmentManager(androidContext(), get()) }
    factory { AttachmentUploader(get(), get()) }
    factory { FileDownloader(androidContext()) }
    factory { ActivityGate(get()) }
    single<DispatcherProvider> {
        DefaultDispatcherProvider()
    }
    single {
        AppCoroutineScope(get())
    }
    // get<AppCoroutineScope>() names the type because the scope is registered under that type;
    // ReducerExceptionHandler is created directly, outside the container.
    single {
        MviCoroutineConfig(
            dispatcherProvider = get(),
            coroutineScope = get<AppCoroutineScope>(),
            errorHandler = ReducerExceptionHandler()
        )
    }
}
