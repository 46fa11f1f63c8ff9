package app.reply

import app.messaging.SendMessageUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [SendMessageUseCase] from the component's own scope when it is a [KoinScopeComponent],
 * otherwise from the Koin root scope.
 */
internal class ConversationServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> SendMessageUseCase {

    /**
     * Looks up on every call, so whether the same use case is returned depends on its Koin
     * definition. Null qualifier or parameters mean none.
     */
    override fun invoke(): SendMessageUseCase =
        if (component is KoinScopeComponent) {
            // A scope component resolves from its own scope, which can hold scoped definitions the
            // root lacks.
            component.scope.get<SendMessageUseCase>(SendMessageUseCase::class, qualifier, parameters)
        } else {
            component.getKoin().scopeRegistry.rootScope.get<SendMessageUseCase>(SendMessageUseCase::class, qualifier, parameters)
        }
}
