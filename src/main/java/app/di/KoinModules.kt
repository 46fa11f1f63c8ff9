/*
 * Builds and holds one isolated Koin application from a fixed list of module definitions and binds
 * it to the Android application context. start must run before KoinInjector can resolve from this
 * container. Until then koinApplication stays null and lookups go to the global context. A lock
 * makes sure that concurrent start calls build at most one application.
 */
package app.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.module.Module

interface KoinModules {
    companion object KoinStarter {
        /**
         * Private monitor guarding the null check and assignment in start.
         */
        private val lock = Any()

        /**
         * Set only inside start under the lock and read without it by KoinInjector.
         */
        var koinApplication: KoinApplication? = null
            private set

        /**
         * Default list for start; the factory functions in it run once, when the companion is
         * initialized, not per start call.
         */
        val modules: List<Module> = listOf(
            com.melvinia.beacon.internal.presentation.inject.modules.appModule,
            com.melvinia.beacon.internal.presentation.inject.modules.networkModule,
            com.melvinia.beacon.internal.presentation.inject.modules.dataModule,
            com.melvinia.beacon.internal.presentation.inject.modules.useCasesModule,
            com.melvinia.beacon.internal.presentation.inject.modules.pushModule,
            com.melvinia.beacon.internal.presentation.inject.modules.domain,
            com.melvinia.beacon.internal.presentation.inject.modules.customViewModule,
            com.melvinia.beacon.internal.presentation.inject.modules.provideApiClient(),
            com.melvinia.beacon.internal.presentation.inject.modules.chat.getChatApp(),
            com.melvinia.beacon.internal.presentation.inject.modules.chat.provideChatApiModule(),
            com.melvinia.beacon.internal.presentation.inject.modules.chat.chatData,
            com.melvinia.beacon.internal.presentation.inject.modules.chat.chatRealtime,
            com.melvinia.beacon.internal.presentation.inject.modules.chat.chatDomain,
            com.melvinia.beacon.internal.presentation.inject.modules.chat.chatPushModule
        )

        /**
         * Only the first call has effect; later calls keep the existing application even if they
         * pass another context or module list.
         */
        fun start(context: Context, modules: List<Module> = KoinStarter.modules) {
            synchronized(lock) {
                if (koinApplication == null) {
                    koinApplication = org.koin.dsl.koinApplication {
                        configureKoin(context, modules, this)
                    }
                }
            }
        }

        private fun configureKoin(context: Context, modules: List<Module>, koinApplication: KoinApplication) {
            // Binds the container to the application context even when an Activity or other
            // context is passed in.
            val applicationContext = context.applicationContext
            koinApplication.androidContext(applicationContext)
            koinApplication.modules(modules)
        }
    }
}
