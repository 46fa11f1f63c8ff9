/*
 * Declares app-wide Koin singletons for storage, cookies and drafts. Each is created lazily on
 * first request and then shared. androidContext() needs a context to have been supplied when Koin
 * was started.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import api.ConverterProvider
import app.cookies.KeyValueStorage
import app.docs.cookie.SetCookieHandler
import app.docs.cookie.SharedPrefsCookieStore
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.BeaconInitProvider
import drafts.DraftStore
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val dataModule = module {
    /**
     * The datastore is not built by DI; the instance held by
     * BeaconInitProvider is registered here.
     */
    single<BeaconDatastore> {
        BeaconInitProvider.datastore()
    }
    single <KeyValueStorage>{ SharedPrefsCookieStore(androidContext()) }
    single<SetCookieHandler>{ SetCookieHandler(get()) }
    // Resolving DraftStore throws unless some loaded module declares ConverterProvider.
    single<DraftStore> { DraftStore(androidContext(), get<ConverterProvider>()) }
}
