/*
 * Binds the escalation options view: a ConstraintLayout root with a title, a search card and a
 * talk card (each a CardView with a title, a message and an icon), a Barrier that constrains the
 * options, and a nested feedback section. There is no inflate method, so callers inflate the
 * layout themselves and pass its root to bind. bind checks each child in a fixed order, wraps the
 * feedback child in a FeedbackBinding, and builds the binding once everything is found. Otherwise
 * it throws, naming the id that returned null.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class EscalationBinding implements ViewBinding {
    private EscalationBinding(final ConstraintLayout rootLayout,
                              final CardView cardSearch,
                              final TextView cardSearchMessage,
                              final TextView cardSearchTitle,
                              final CardView cardTalk,
                              final TextView cardTalkMessage,
                              final TextView cardTalkTitle,
                              final FeedbackBinding feedbackThanks,
                              final Barrier optionsBarrier,
                              final ImageView searchIcon,
                              final ImageView talkIcon,
                              final TextView title) {
        this.rootLayout = rootLayout;
        this.cardSearch = cardSearch;
        this.searchMessage = cardSearchMessage;
        this.searchTitle = cardSearchTitle;
        this.cardTalk = cardTalk;
        this.talkMessage = cardTalkMessage;
        this.talkTitle = cardTalkTitle;
        this.feedbackThanks = feedbackThanks;
        this.optionsBarrier = optionsBarrier;
        this.searchIcon = searchIcon;
        this.talkIcon = talkIcon;
        this.title = title;
    }

    private final ConstraintLayout rootLayout;

    public final ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * The message and title fields drop the "Card" part of their ids: searchMessage holds
     * escalationCardSearchMessage, and talkTitle holds escalationCardTalkTitle.
     */
    public final CardView cardSearch;
    public final TextView searchMessage;
    public final TextView searchTitle;
    public final CardView cardTalk;
    public final TextView talkMessage;
    public final TextView talkTitle;
    /**
     * A nested binding rather than a view, so the feedback section's own children are reached
     * through this object.
     */
    public final FeedbackBinding feedbackThanks;
    public final Barrier optionsBarrier;
    public final ImageView searchIcon;
    public final ImageView talkIcon;
    public final TextView title;

    /**
     * Expects the root of an already inflated escalation layout, a ConstraintLayout. A view of the
     * wrong class under any id throws ClassCastException from its cast instead of reaching the
     * missing-view message.
     */
    @NonNull
    public static EscalationBinding bind(@NonNull View view) {
        View child;
        int id;
        if ((child = ViewBindings.findChildViewById(view, id = R.id.escalationCardSearch)) != null) {
            final CardView cardSearch;
            // Each condition pairs the cast of the view just found with the next lookup, joined by
            // &&. The first null result stops the chain with id already set to the id that was
            // sought.
            if ((cardSearch = (CardView) child) != null && (child = ViewBindings.findChildViewById(view, id = R.id.escalationCardSearchMessage)) != null) {
                final TextView cardSearchMessage;
                if ((cardSearchMessage = (TextView) child) != null && (child = ViewBindings.findChildViewById(view, id = R.id.escalationCardSearchTitle)) != null) {
                    final TextView cardSearchTitle;
                    if ((cardSearchTitle = (TextView) child) != null && (child = ViewBindings.findChildViewById(view, id = R.id.escalationCardTalk)) != null) {
                        final CardView cardTalk;
                        if ((cardTalk = (CardView) child) != null && (child = ViewBindings.findChildViewById(view, id = R.id.escalationCardTalkMessage)) != null) {
                            final TextView cardTalkMessage;
                            if ((cardTalkMessage = (TextView) child) != null && (child = ViewBindings.findChildViewById(view, id = R.id.escalationCardTalkTitle)) != null) {
                                final TextView cardTalkTitle;
                                if ((cardTalkTitle = (TextView) child) != null && (child = ViewBindings.findChildViewById(view, id = R.id.escalationFeedbackThanks)) != null) {
                                    // The found child is wrapped by FeedbackBinding.bind. Anything
                                    // that call throws leaves this method unchanged, and the
                                    // message below is not reached for it.
                                    final FeedbackBinding feedbackThanks = FeedbackBinding.bind(child);
                                    final Barrier optionsBarrier;
                                    // The Barrier is looked up like any other child, so a layout
                                    // without escalationOptionsBarrier fails here too.
                                    if ((optionsBarrier = (Barrier) ViewBindings.findChildViewById(view, id = R.id.escalationOptionsBarrier)) != null) {
                                        final ImageView searchIcon;
                                        if ((searchIcon = (ImageView) ViewBindings.findChildViewById(view, id = R.id.escalationSearchIcon)) != null) {
                                            final ImageView talkIcon;
                                            if ((talkIcon = (ImageView) ViewBindings.findChildViewById(view, id = R.id.escalationTalkIcon)) != null) {
                                                final TextView title;
                                                if ((title = (TextView) ViewBindings.findChildViewById(view, id = R.id.escalationTitle)) != null) {
                                                    return new EscalationBinding((ConstraintLayout) view, cardSearch, cardSearchMessage, cardSearchTitle, cardTalk, cardTalkMessage, cardTalkTitle, feedbackThanks, optionsBarrier, searchIcon, talkIcon, title);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reports the first missing id in lookup order, from escalationCardSearch through
        // escalationTitle.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRootLayout();
    }
}
