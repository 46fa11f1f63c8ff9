/*
 * Binds the agent chat message layout to typed fields through the static bind. bind checks five
 * children by id in order, then uses the root itself as container. Unlike the composer binding
 * there is no inflate, so callers pass a view they have already inflated. getRoot and
 * getRootLayout return the same RelativeLayout, the second keeping its specific type.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.AvatarView;
import com.melvinia.beacon.ui.R;

/**
 * Typed handles to the views of one chat item layout. The root and container fields hold the same
 * RelativeLayout.
 */
public final class ChatItemAgentMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final AppCompatTextView authorName;

  @NonNull
  public final FrameLayout bubble;

  @NonNull
  public final ImageView loadingDots;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final RelativeLayout container;

  /**
   * Receives rootView twice, as root and container, so both fields hold one object.
   */
  private ChatItemAgentMessageBinding(@NonNull RelativeLayout root, @NonNull AvatarView avatar,
      @NonNull AppCompatTextView authorName, @NonNull FrameLayout bubble,
      @NonNull ImageView loadingDots, @NonNull AppCompatTextView message,
      @NonNull RelativeLayout container) {
    this.root = root;
    this.avatar = avatar;
    this.authorName = authorName;
    this.bubble = bubble;
    this.loadingDots = loadingDots;
    this.message = message;
    this.container = container;
  }

  /**
   * getRoot delegates here, so both return the same object; this one keeps the RelativeLayout
   * type.
   */
  @NonNull
  public RelativeLayout getRootLayout() {
    return root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  /**
   * Looks up every child in turn and stops at the first one absent. No view is optional, so a
   * layout lacking any of these ids makes this throw.
   */
  @NonNull
  public static ChatItemAgentMessageBinding bind(@NonNull View rootView) {
    // Keeps the id tried last, so after a break the message names the missing view. Each lookup
    // must assign it first.
    int id;
    missingId: {
      id = R.id.chatItemAuthorAvatar;
      // The lookup order fixes which id is reported when several are missing: with both the avatar
      // and the message absent, the avatar's id is named.
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.chatItemAuthorName;
      AppCompatTextView authorName = ViewBindings.findChildViewById(rootView, id);
      if (authorName == null) {
        break missingId;
      }

      id = R.id.chatItemBubble;
      FrameLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.chatItemLoadingDots;
      ImageView loadingDots = ViewBindings.findChildViewById(rootView, id);
      // Required like the rest, so a layout that only hides the dots must still contain the view.
      if (loadingDots == null) {
        break missingId;
      }

      id = R.id.chatItemMessage;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // findChildViewById does not search the root itself, so container is rootView cast. A root
      // of another type throws ClassCastException here.
      RelativeLayout container = (RelativeLayout) rootView;

      // rootView is cast again for root; after the container cast above this cannot fail.
      return new ChatItemAgentMessageBinding((RelativeLayout) rootView, avatar, authorName, bubble,
          loadingDots, message, container);
    }
    // getResourceName throws Resources.NotFoundException instead if the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message reads "Missing required view with ID: " followed by a name such as the package,
    // then "id/chatItemMessage".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
