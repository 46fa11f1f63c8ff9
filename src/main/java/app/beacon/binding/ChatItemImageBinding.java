/*
 * Binds the image variant of a chat item: avatar, bubble, a downloading container with its text,
 * the agent image, and a failure area with a tap-to-retry row. bind resolves nine children by id
 * in a fixed order, treats the RelativeLayout root itself as chatItemRoot, and hands everything to
 * the private constructor. No inflate method exists here, so callers supply an already inflated
 * root. The first absent child aborts binding with a NullPointerException naming that id.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.AvatarView;
import com.melvinia.beacon.ui.R;

public final class ChatItemImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AvatarView chatItemAuthorAvatar;

  @NonNull
  public final FrameLayout chatItemBubble;

  @NonNull
  public final LinearLayout chatItemDownloadingContainer;

  @NonNull
  public final TextView chatItemDownloadingText;

  @NonNull
  public final ImageView chatItemImageAgent;

  @NonNull
  public final TextView chatItemImageDownloadFailed;

  @NonNull
  public final LinearLayout chatItemImageErrorContainer;

  /**
   * Same object as rootView, held under a second name. It is set from the cast root, not from a
   * lookup.
   */
  @NonNull
  public final RelativeLayout chatItemRoot;

  @NonNull
  public final RelativeLayout chatItemTapToRetry;

  @NonNull
  public final TextView chatItemTapToRetryText;

  /**
   * Takes eleven views in field order, and bind passes the same object as both rootView and
   * chatItemRoot.
   */
  private ChatItemImageBinding(@NonNull RelativeLayout rootView,
      @NonNull AvatarView chatItemAuthorAvatar, @NonNull FrameLayout chatItemBubble,
      @NonNull LinearLayout chatItemDownloadingContainer, @NonNull TextView chatItemDownloadingText,
      @NonNull ImageView chatItemImageAgent, @NonNull TextView chatItemImageDownloadFailed,
      @NonNull LinearLayout chatItemImageErrorContainer, @NonNull RelativeLayout chatItemRoot,
      @NonNull RelativeLayout chatItemTapToRetry, @NonNull TextView chatItemTapToRetryText) {
    this.rootView = rootView;
    this.chatItemAuthorAvatar = chatItemAuthorAvatar;
    this.chatItemBubble = chatItemBubble;
    this.chatItemDownloadingContainer = chatItemDownloadingContainer;
    this.chatItemDownloadingText = chatItemDownloadingText;
    this.chatItemImageAgent = chatItemImageAgent;
    this.chatItemImageDownloadFailed = chatItemImageDownloadFailed;
    this.chatItemImageErrorContainer = chatItemImageErrorContainer;
    this.chatItemRoot = chatItemRoot;
    this.chatItemTapToRetry = chatItemTapToRetry;
    this.chatItemTapToRetryText = chatItemTapToRetryText;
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
  public static ChatItemImageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Lookup order decides which id is named when several are missing. With both
    // chatItemImageAgent and chatItemTapToRetry absent, the break happens at chatItemImageAgent
    // and the later one is never checked.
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

      id = R.id.chatItemDownloadingContainer;
      LinearLayout chatItemDownloadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatItemDownloadingContainer == null) {
        break missingId;
      }

      id = R.id.chatItemDownloadingText;
      TextView chatItemDownloadingText = ViewBindings.findChildViewById(rootView, id);
      if (chatItemDownloadingText == null) {
        break missingId;
      }

      id = R.id.chatItemImageAgent;
      ImageView chatItemImageAgent = ViewBindings.findChildViewById(rootView, id);
      if (chatItemImageAgent == null) {
        break missingId;
      }

      id = R.id.chatItemImageDownloadFailed;
      TextView chatItemImageDownloadFailed = ViewBindings.findChildViewById(rootView, id);
      if (chatItemImageDownloadFailed == null) {
        break missingId;
      }

      id = R.id.chatItemImageErrorContainer;
      LinearLayout chatItemImageErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatItemImageErrorContainer == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a RelativeLayout fails here with
      // ClassCastException before the two tap-to-retry lookups run, and the missing-id message is
      // never produced.
      RelativeLayout chatItemRoot = (RelativeLayout) rootView;

      id = R.id.chatItemTapToRetry;
      RelativeLayout chatItemTapToRetry = ViewBindings.findChildViewById(rootView, id);
      if (chatItemTapToRetry == null) {
        break missingId;
      }

      id = R.id.chatItemTapToRetryText;
      TextView chatItemTapToRetryText = ViewBindings.findChildViewById(rootView, id);
      if (chatItemTapToRetryText == null) {
        break missingId;
      }

      return new ChatItemImageBinding((RelativeLayout) rootView, chatItemAuthorAvatar,
          chatItemBubble, chatItemDownloadingContainer, chatItemDownloadingText, chatItemImageAgent,
          chatItemImageDownloadFailed, chatItemImageErrorContainer, chatItemRoot, chatItemTapToRetry,
          chatItemTapToRetryText);
    }
    // Reached only through a break, with id holding the failed lookup's resource id.
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
