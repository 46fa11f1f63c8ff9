/*
 * Binds an avatar made of a ShapeableImageView and an AppCompatTextView for initials, found by id
 * under a given root. Unlike the other bindings, inflate adds the layout's views straight into the
 * given parent and binds that parent, so the binding's root is the caller's own view. bind throws,
 * naming the id, if either child is missing.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.melvinia.beacon.ui.R;

public final class AvatarBinding implements ViewBinding {
    private AvatarBinding(@NonNull final View rootView, @NonNull final ShapeableImageView image, @NonNull final AppCompatTextView initials) {
        this.rootView = rootView;
        this.image = image;
        this.initials = initials;
    }

    @NonNull
    private final View rootView;

    @Override @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull public final ShapeableImageView image;

    @NonNull public final AppCompatTextView initials;

    /**
     * The two-argument inflate attaches the layout to parent, and the binding is then built on
     * parent, so getRoot returns parent rather than a newly created view. A null parent throws
     * NullPointerException with the message "parent" before anything is inflated.
     */
    @NonNull
    public static AvatarBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent) {
        if (parent != null) {
            inflater.inflate(R.layout.hs_beacon_view_avatar, parent);
            return bind(parent);
        } else {
            throw new NullPointerException("parent");
        }
    }

    @NonNull
    public static AvatarBinding bind(@NonNull final View view) {
        int id;
        ShapeableImageView avatarImage;
        if ((avatarImage = ViewBindings.findChildViewById(view, id = R.id.avatarImage)) != null) {
            AppCompatTextView avatarInitials;
            if ((avatarInitials = ViewBindings.findChildViewById(view, id = R.id.avatarInitials)) != null) {
                return new AvatarBinding(view, avatarImage, avatarInitials);
            }
        }
        // id holds avatarImage if the image is missing, and avatarInitials if only the initials
        // view is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
