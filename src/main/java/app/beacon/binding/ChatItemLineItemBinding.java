/*
 * Binds a FrameLayout row that holds a single line-item text view. bind needs only that one child,
 * so its absence is the only case that raises the missing-view NullPointerException; a root of
 * another class fails instead with ClassCastException.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class ChatItemLineItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final AppCompatTextView lineItemText;

  /**
   * The same FrameLayout as the private root, reachable directly as a public field.
   */
  @NonNull
  public final FrameLayout container;

  private ChatItemLineItemBinding(@NonNull FrameLayout root,
      @NonNull AppCompatTextView lineItemText, @NonNull FrameLayout container) {
    this.root = root;
    this.lineItemText = lineItemText;
    this.container = container;
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static ChatItemLineItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chatItemLineItemText;
      AppCompatTextView lineItemText = ViewBindings.findChildViewById(rootView, id);
      if (lineItemText == null) {
        break missingId;
      }

      // Cast rather than looked up, since the container is the root view itself and cannot be
      // reported missing.
      FrameLayout container = (FrameLayout) rootView;

      return new ChatItemLineItemBinding((FrameLayout) rootView, lineItemText, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
