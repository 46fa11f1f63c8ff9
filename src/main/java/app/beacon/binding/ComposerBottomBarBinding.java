/*
 * Binds the message composer's bottom bar: a ConstraintLayout root with an add-attachment
 * ImageView and a MaterialButton for sending. inflate creates the bar from its layout and hands it
 * to bind. bind finds both children by id and builds the binding, or throws naming the missing id.
 * The root is exposed three ways: getRoot, getRootLayout and bottomBar.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.melvinia.beacon.ui.R;

public final class ComposerBottomBarBinding implements ViewBinding {
    private ComposerBottomBarBinding(@NonNull final ConstraintLayout rootLayout, @NonNull final ImageView addAttachment,
                                     @NonNull final ConstraintLayout bottomBar, @NonNull final MaterialButton sendButton) {
        this.rootLayout = rootLayout;
        this.addAttachment = addAttachment;
        this.bottomBar = bottomBar;
        this.sendButton = sendButton;
    }

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    @NonNull
    public final ImageView addAttachment;
    @NonNull
    public final ConstraintLayout bottomBar;
    @NonNull
    public final MaterialButton sendButton;

    /**
     * parent may be null only when attachToParent is false, because the view is added with
     * parent.addView after it has been inflated unattached.
     */
    @NonNull
    public static ComposerBottomBarBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent) {
        final View view = inflater.inflate(R.layout.hs_beacon_view_composer_bottom_bar, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @NonNull
    public static ComposerBottomBarBinding bind(@NonNull View view) {
        int id;
        ImageView addAttachment;
        // addAttachment is looked up first and messageSend second. At the throw, id names
        // whichever of these returned null first.
        if ((addAttachment = (ImageView) ViewBindings.findChildViewById(view, id = R.id.addAttachment)) != null) {
            // The bottom bar is the root layout itself.
            ConstraintLayout messageBottomBar = (ConstraintLayout) view;
            MaterialButton messageSend;
            if ((messageSend = ViewBindings.findChildViewById(view, id = R.id.messageSend)) != null) {
                // The same view goes in as both rootLayout and bottomBar, so getRootLayout,
                // getRoot and bottomBar all return one object.
                return new ComposerBottomBarBinding(messageBottomBar,
                    addAttachment, messageBottomBar, messageSend);
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.getRootLayout();
    }
}
