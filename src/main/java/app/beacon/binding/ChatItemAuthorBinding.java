/*
 * Binds a chat item layout whose root is a RelativeLayout, exposing the author avatar, the bubble
 * frame and the bubble's content as a nested AttachmentBinding. Only bind is offered, so callers
 * inflate the view themselves and pass its root in. bind resolves three children in order and
 * throws, naming the first absent id.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.AvatarView;
import com.melvinia.beacon.ui.R;

public final class ChatItemAuthorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AvatarView chatItemAuthorAvatar;

  @NonNull
  public final FrameLayout chatItemBubble;

  @NonNull
  public final AttachmentBinding chatItemBubbleContent;

  /**
   * Refers to the same object as rootView. bind casts the root for it instead of looking it up.
   */
  @NonNull
  public final RelativeLayout chatItemRoot;

  private ChatItemAuthorBinding(@NonNull RelativeLayout rootView,
      @NonNull AvatarView chatItemAuthorAvatar, @NonNull FrameLayout chatItemBubble,
      @NonNull AttachmentBinding chatItemBubbleContent, @NonNull RelativeLayout chatItemRoot) {
    this.rootView = rootView;
    this.chatItemAuthorAvatar = chatItemAuthorAvatar;
    this.chatItemBubble = chatItemBubble;
    this.chatItemBubbleContent = chatItemBubbleContent;
    this.chatItemRoot = chatItemRoot;
  }

  @NonNull
  public RelativeLayout getLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getLayout();
  }

  @NonNull
  public static ChatItemAuthorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.chatItemAuthorAvatar;
      AvatarView chatItemAuthorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (chatItemAuthorAvatar == null) {
        break missingId;
      }

      id = R.id.chatItemBubble;
      FrameLayout chatItemBubble = ViewBindings.findChildViewById(rootView, id);
      if (chatItemBubble == null) {
        break missingId;
      }

      id = R.id.chatItemBubbleContent;
      // Looked up as a plain View because it only feeds AttachmentBinding.bind below. That call
      // builds the nested binding stored in chatItemBubbleContent.
      View chatItemBubbleContent = ViewBindings.findChildViewById(rootView, id);
      if (chatItemBubbleContent == null) {
        break missingId;
      }
      AttachmentBinding binding_chatItemBubbleContent =
          AttachmentBinding.bind(chatItemBubbleContent);

      // The root takes the chatItemRoot role, so no id lookup is done and no missing-view error
      // can arise for it. A root of another type fails this cast with ClassCastException.
      RelativeLayout chatItemRoot = (RelativeLayout) rootView;

      return new ChatItemAuthorBinding((RelativeLayout) rootView, chatItemAuthorAvatar, chatItemBubble,
          binding_chatItemBubbleContent, chatItemRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
