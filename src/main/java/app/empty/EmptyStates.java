package app.empty;

import com.melvinia.beacon.internal.core.model.ApiModelsKt;
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult;
import com.melvinia.beacon.model.ModelsKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Shared default values, created once in the static block; every getter call returns the same
 * instance.
 */
public abstract class EmptyStates {
    private static final MissingFields emptyState;
    public static final MissingFields getEmptyState() {
        return emptyState;
    }

    final private static MessageResult.Form emptyViewState;
    public final static MessageResult.Form getEmptyViewState() {
        return emptyViewState;
    }

    static {
        // Must be built first: the empty form below embeds this same instance. All flags are false
        // and the list is empty.
        emptyState = new MissingFields(false, false, false, false, CollectionsKt.emptyList());
        // The trailing mask and marker arguments select Kotlin's default-argument constructors.
        emptyViewState = new MessageResult.Form(new AgentsUi(null, 1, null), CollectionsKt.emptyList(),
                ApiModelsKt.getInvalidContactFormConfig(), MapsKt.emptyMap(), emptyState, false,
                ModelsKt.getEMPTY_PREFILLED_FORM(), null, true, 128, null);
    }
}
