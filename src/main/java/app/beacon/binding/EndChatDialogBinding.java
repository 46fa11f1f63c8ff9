/*
 * Binds the end-chat bottom dialog: a CoordinatorLayout root holding a header, an end-chat row and
 * a hide-chat row, each row a RelativeLayout with an icon and a label. inflate creates the
 * dialog's view tree and hands its root to bind. bind looks up the seven children by id in a fixed
 * order and builds the binding only if every one is found; otherwise it throws, naming the first
 * id that was missing. getRoot returns the CoordinatorLayout for the caller to place in a dialog
 * or container.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class EndChatDialogBinding implements ViewBinding {
    /**
     * Two fields are named differently from their ids: endChatIcon receives the view with id
     * endIcon, and hideChatIcon the view with id hideIcon.
     */
    private EndChatDialogBinding(@NonNull final CoordinatorLayout rootLayout,
                                 @NonNull final RelativeLayout endChat,
                                 @NonNull final TextView endChatDialogEndButtonLabel,
                                 @NonNull final TextView endChatDialogHeader,
                                 @NonNull final TextView endChatDialogHideButtonLabel,
                                 @NonNull final ImageView endChatIcon,
                                 @NonNull final RelativeLayout hideChat,
                                 @NonNull final ImageView hideChatIcon) {
        this.rootLayout = rootLayout;
        this.endChat = endChat;
        this.endChatDialogEndButtonLabel = endChatDialogEndButtonLabel;
        this.endChatDialogHeader = endChatDialogHeader;
        this.endChatDialogHideButtonLabel = endChatDialogHideButtonLabel;
        this.endChatIcon = endChatIcon;
        this.hideChat = hideChat;
        this.hideChatIcon = hideChatIcon;
    }

    /**
     * The root is a CoordinatorLayout, not a ConstraintLayout as in the other bindings; it is
     * returned by both getRootLayout and getRoot.
     */
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    public final CoordinatorLayout getRootLayout() {
        return this.rootLayout;
    }
    @NonNull public final RelativeLayout endChat;
    @NonNull public final TextView endChatDialogEndButtonLabel;
    @NonNull public final TextView endChatDialogHeader;
    @NonNull public final TextView endChatDialogHideButtonLabel;
    @NonNull public final ImageView endChatIcon;
    @NonNull public final RelativeLayout hideChat;
    @NonNull public final ImageView hideChatIcon;

    /**
     * Inflates unattached so the root gets layout params from parent, then adds it only when
     * attachToParent is true. In that case parent must not be null, or addView throws
     * NullPointerException.
     */
    @NonNull
    public static EndChatDialogBinding inflate(@NonNull final LayoutInflater inflater, ViewGroup parent, final boolean attachToParent) {
        final View view = inflater.inflate(R.layout.hs_beacon_view_bottom_end_chat_dialog, parent, false);
        if (attachToParent) {parent.addView(view);}
        return bind(view);
    }

    @NonNull
    public static EndChatDialogBinding bind(@NonNull View view) {
        // Left unassigned here; each condition assigns id before its lookup, so at the throw it
        // holds the id whose lookup returned null. Lookup order is endChat, end label, header,
        // hide label, endIcon, hideChat, hideIcon.
        int id;

        RelativeLayout endChat;
        if ((endChat = ViewBindings.findChildViewById(view, id = R.id.endChat)) != null) {
            TextView endChatDialogEndButtonLabel;
            if ((endChatDialogEndButtonLabel = ViewBindings.findChildViewById(view, id = R.id.endChatDialogEndButtonLabel)) != null) {
                TextView endChatDialogHeader;
                if ((endChatDialogHeader = (TextView) ViewBindings.findChildViewById(view, id = R.id.endChatDialogHeader)) != null) {
                    TextView endChatDialogHideButtonLabel;
                    if ((endChatDialogHideButtonLabel = ViewBindings.findChildViewById(view, id = R.id.endChatDialogHideButtonLabel)) != null) {
                        ImageView endIcon;
                        if ((endIcon = (ImageView) ViewBindings.findChildViewById(view, id = R.id.endIcon)) != null) {
                            RelativeLayout hideChat;
                            if ((hideChat = ViewBindings.findChildViewById(view, id = R.id.hideChat)) != null) {
                                ImageView hideIcon;
                                if ((hideIcon = (ImageView) ViewBindings.findChildViewById(view, id = R.id.hideIcon)) != null) {
                                    // Casting the root to CoordinatorLayout throws
                                    // ClassCastException if the layout's root is of another class.
                                    return new EndChatDialogBinding((CoordinatorLayout) view,
                                        endChat, endChatDialogEndButtonLabel, endChatDialogHeader,
                                        endChatDialogHideButtonLabel, endIcon, hideChat, hideIcon);
                                }
                            }
                        }
                    }
                }
            }
        }
        // With two views missing, only the earlier one in lookup order is named, since the search
        // stops at the first null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull @Override
    public View getRoot() {
        return this.getRootLayout();
    }
}
