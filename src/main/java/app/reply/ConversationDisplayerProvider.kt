package app.reply

import app.notifications.ConversationNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [ConversationNotifier] from the component's own scope when it is a [KoinScopeComponent],
 * otherwise from the Koin root scope.
 */
internal class ConversationDisplayerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ConversationNotifier {

    /**
     * Looks up on every call, so whether the same notifier is returned depends on its Koin
     * definition. Null qualifier or parameters mean none.
     */
    override fun invoke(): ConversationNotifier =
        if (component is KoinScopeComponent) {
            // A scope component resolves from its own scope, which can hold scoped definitions
            // missing from the root scope.
            component.scope.get<ConversationNotifier>(ConversationNotifier::class, qualifier, parameters)
        } else {
            component.getKoin().scopeRegistry.rootScope.get<ConversationNotifier>(ConversationNotifier::class, qualifier, parameters)
        }
}
