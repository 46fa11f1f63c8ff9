/*
 * Gives typed access to the action button, description, image and title of the error layout.
 * inflate creates the tree detached, attaches it to parent only on request, and binds its root.
 * bind checks the four ids in order and builds the binding once all are found.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class ErrorBinding implements ViewBinding {
  /**
   * Stored as a ScrollView so getRoot can return that type; bind supplies it through a cast.
   */
  @NonNull
  private final ScrollView rootLayout;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  private ErrorBinding(@NonNull ScrollView rootLayout, @NonNull Button actionButton,
      @NonNull TextView description, @NonNull ImageView image, @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.actionButton = actionButton;
    this.description = description;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Because attachToRoot is false, bind receives the root returned here, not parent;
    // attachToParent true then needs a non-null parent.
    View root = inflater.inflate(R.layout.hs_beacon_view_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // Only the first missing id in this order reaches the message: with errorDescription and
      // errorTitle both absent, the break at errorDescription fires first.
      id = R.id.errorActionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.errorDescription;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.errorImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.errorTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException when the layout root is not a ScrollView.
      return new ErrorBinding((ScrollView) rootView, actionButton, description, image, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
