package app.reply

import app.notifications.ChatNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [ChatNotifier] from the component's own scope when it is a [KoinScopeComponent],
 * otherwise from the Koin root scope.
 */
internal class ChatDisplayerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ChatNotifier {

    /**
     * Looks up on every call, so whether the same notifier is returned depends on its Koin
     * definition. Null qualifier or parameters mean none.
     */
    override fun invoke(): ChatNotifier =
        if (component is KoinScopeComponent) {
            // A scope component resolves from its own scope, which can hold scoped definitions the
            // root lacks.
            component.scope.get(ChatNotifier::class, qualifier, parameters)
        } else {
            component.getKoin().scopeRegistry.rootScope.get(ChatNotifier::class, qualifier, parameters)
        }
}
