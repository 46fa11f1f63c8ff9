/*
 * Binds the customer image chat item to typed fields. bind looks up the bubble and the image,
 * casts the root to ConstraintLayout as container, then looks up the status text. The first
 * missing id ends in a NullPointerException that names it. The constructor is private, so every
 * instance comes from bind with all fields set.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

/**
 * Customer image chat item. The root and container fields hold the same ConstraintLayout. All
 * three looked-up children are required.
 */
public final class ChatItemCustomerImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final FrameLayout bubble;

  @NonNull
  public final ImageView imageCustomer;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView statusText;

  /**
   * root and container receive the same rootView object.
   */
  private ChatItemCustomerImageBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout bubble,
      @NonNull ImageView imageCustomer, @NonNull ConstraintLayout container,
      @NonNull TextView statusText) {
    this.root = root;
    this.bubble = bubble;
    this.imageCustomer = imageCustomer;
    this.container = container;
    this.statusText = statusText;
  }

  /**
   * getRoot returns this same object, typed as View.
   */
  @NonNull
  public ConstraintLayout getRootLayout() {
    return root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  /**
   * Fails on the first missing child, in the order bubble, imageCustomer, statusText.
   */
  @NonNull
  public static ChatItemCustomerImageBinding bind(@NonNull View rootView) {
    int id;
    // Because the cast sits between the lookups, a wrong root type surfaces only when the bubble
    // and image were found. It then throws ClassCastException before statusText is checked.
    missingId: {
      id = R.id.chatItemBubble;
      FrameLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.chatItemImageCustomer;
      ImageView imageCustomer = ViewBindings.findChildViewById(rootView, id);
      if (imageCustomer == null) {
        break missingId;
      }

      // The root is cast rather than searched, since findChildViewById looks only below it. A
      // non-ConstraintLayout root throws ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // A layout without the status text fails here even when the bubble and image exist.
      id = R.id.chatItemStatusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new ChatItemCustomerImageBinding((ConstraintLayout) rootView, bubble, imageCustomer, container,
          statusText);
    }
    // id names the lookup that failed, since each lookup assigns it first.
    String missingId = rootView.getResources().getResourceName(id);
    // Example message: "Missing required view with ID: " followed by the package, then
    // "id/chatItemStatusText".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
