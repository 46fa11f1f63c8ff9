/*
 * Resolves dependencies from whichever Koin container KoinStarter holds, falling back to the
 * global context, and exposes this to Java callers through @JvmStatic. Each lookup reads koin
 * again, so the container is chosen when a dependency is resolved.
 */
package app.di

import app.di.KoinModules.KoinStarter
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

object KoinInjector {
    // Uses the isolated Koin application when it was started, else the global one.
    @JvmStatic
    val koin: Koin
        get() = when (val koinApplication = KoinStarter.koinApplication) {
            null -> GlobalContext.get()
            else -> koinApplication.koin
        }

    @JvmStatic
    fun <T : Any> lazyInject(clazz: Class<T>): Lazy<T> = inject(clazz)

    /**
     * The lazy block calls get only on first access to value, so a Lazy made before start still
     * resolves from the isolated container if start has run by then.
     */
    @JvmStatic
    fun <T : Any> inject(
        clazz: Class<T>,
        qualifier: Qualifier? = null,
        parameters: (() -> ParametersHolder)? = null
    ): Lazy<T> = lazy { get(clazz, qualifier, parameters) }

    @JvmStatic
    fun <T : Any> get(clazz: Class<T>, qualifier: Qualifier?, parameters: (() -> ParametersHolder)?): T =
        koin.get(clazz.kotlin, qualifier, parameters)
}
