/*
 * Binds a chat row showing an unfurled link preview with its author: an AvatarView and name, a
 * bubble, and title and description texts. bind checks the avatar, author name, bubble,
 * description and title in that order, while the RelativeLayout root serves as the container
 * without any lookup. Once all five are found it builds the binding; otherwise it throws naming
 * the first missing id. Each typed local also requires the view under that id to be of the
 * declared class.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.AvatarView;
import com.melvinia.beacon.ui.R;

public final class ChatItemUnfurledBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final AppCompatTextView authorName;

  @NonNull
  public final FrameLayout bubble;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final AppCompatTextView unfurledDescription;

  @NonNull
  public final AppCompatTextView unfurledTitle;

  private ChatItemUnfurledBinding(@NonNull RelativeLayout root, @NonNull AvatarView avatar,
      @NonNull AppCompatTextView authorName, @NonNull FrameLayout bubble,
      @NonNull RelativeLayout container, @NonNull AppCompatTextView unfurledDescription,
      @NonNull AppCompatTextView unfurledTitle) {
    this.root = root;
    this.avatar = avatar;
    this.authorName = authorName;
    this.bubble = bubble;
    this.container = container;
    this.unfurledDescription = unfurledDescription;
    this.unfurledTitle = unfurledTitle;
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static ChatItemUnfurledBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chatItemAuthorAvatar;
      // Typed as the custom AvatarView, so any other view class under chatItemAuthorAvatar fails
      // here with ClassCastException rather than the missing-view exception.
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

      // Cast only; the container and the root are one RelativeLayout.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.chatItemUnfurledDescription;
      AppCompatTextView unfurledDescription = ViewBindings.findChildViewById(rootView, id);
      if (unfurledDescription == null) {
        break missingId;
      }

      id = R.id.chatItemUnfurledTitle;
      AppCompatTextView unfurledTitle = ViewBindings.findChildViewById(rootView, id);
      if (unfurledTitle == null) {
        break missingId;
      }

      // If both unfurled texts are missing, the message names chatItemUnfurledDescription, since
      // it is checked before the title.
      return new ChatItemUnfurledBinding((RelativeLayout) rootView, avatar, authorName, bubble,
          container, unfurledDescription, unfurledTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
