/*
 * Shared empty placeholders, built once in the static block. emptyState is a MissingFields with
 * all four flags false and an empty list. emptyViewState is a MessageResult.Form built from empty
 * agents, lists and maps, the invalid contact form config, emptyState and the empty prefilled
 * form; emptyState is assigned first because this form uses it.
 */
package app.empty;

import com.melvinia.beacon.internal.core.model.InvalidConfigKt;
import com.melvinia.beacon.internal.presentation.ui.message.MessageResult;
import com.melvinia.beacon.model.PreFilledFormKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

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
        emptyState = new MissingFields(false, false, false, false, CollectionsKt.emptyList());
        emptyViewState = new MessageResult.Form(new AgentsUi(CollectionsKt.emptyList()), CollectionsKt.emptyList(),
                InvalidConfigKt.getInvalidContactFormConfig(), MapsKt.emptyMap(), emptyState, false,
                PreFilledFormKt.getEMPTY_PREFILLED_FORM(), MapsKt.emptyMap(), true);
    }
}
