/*
 * Binds a chat row made of an attachment bubble and a status text, nesting an AttachmentBinding
 * for the attachment's own icon, name and loader. bind resolves the attachment view first and
 * hands it to AttachmentBinding.bind, then finds the bubble and the status text. The root and the
 * container are the same ConstraintLayout.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class ChatItemAttachmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Nested binding for the included attachment view; its children are reached as attachment.icon,
   * attachment.name and attachment.loader.
   */
  @NonNull
  public final AttachmentBinding attachment;

  @NonNull
  public final FrameLayout bubble;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView statusText;

  private ChatItemAttachmentBinding(@NonNull ConstraintLayout root,
      @NonNull AttachmentBinding attachment, @NonNull FrameLayout bubble,
      @NonNull ConstraintLayout container, @NonNull TextView statusText) {
    this.root = root;
    this.attachment = attachment;
    this.bubble = bubble;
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
  public static ChatItemAttachmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chatItemAttachment;
      View attachment = ViewBindings.findChildViewById(rootView, id);
      if (attachment == null) {
        break missingId;
      }
      // The nested bind throws its own exception for a missing inner child, for example one naming
      // attachmentName, before the bubble is ever looked up.
      AttachmentBinding binding_attachment = AttachmentBinding.bind(attachment);

      id = R.id.chatItemBubble;
      FrameLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      // No lookup here: the container is the root cast, so container and root refer to one view.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.chatItemStatusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new ChatItemAttachmentBinding((ConstraintLayout) rootView, binding_attachment, bubble,
          container, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
