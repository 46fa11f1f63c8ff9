/*
 * Binds a plain text chat message: a bubble FrameLayout, the message text, a status text, and the
 * ConstraintLayout root that doubles as the container. bind checks the bubble, the message and the
 * status text in that order; the container needs no lookup because it is the root itself. The
 * first absent child ends binding with a NullPointerException naming its id.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class ChatItemTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final FrameLayout bubble;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView statusText;

  private ChatItemTextBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout bubble,
      @NonNull AppCompatTextView message, @NonNull ConstraintLayout container,
      @NonNull TextView statusText) {
    this.root = root;
    this.bubble = bubble;
    this.message = message;
    this.container = container;
    this.statusText = statusText;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static ChatItemTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The bubble and status text ids are the same ones ChatItemAttachmentBinding looks up, and
      // ChatItemUnfurledBinding shares the bubble id, so these layouts use common id names.
      id = R.id.chatItemBubble;
      FrameLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.chatItemMessage;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // This cast sits between lookups but performs no search and never changes id, so a later
      // failure still reports the right view.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.chatItemStatusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new ChatItemTextBinding((ConstraintLayout) rootView, bubble, message, container,
          statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
