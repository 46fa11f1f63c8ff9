/*
 * Wraps the inflated composer bar layout in typed view fields. inflate creates the layout and
 * hands it to bind, which looks up each required child by id. bind then either builds the binding
 * or throws with the name of the missing id. The constructor is private, so every instance has
 * passed bind's checks.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.melvinia.beacon.internal.presentation.common.widget.chat.ChatMessageEditText;
import com.melvinia.beacon.ui.R;

/**
 * Holds the views of the chat composer bottom bar. rootLayout and bottomBar are the same
 * ConstraintLayout instance.
 */
public final class ChatComposerBottomBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView chatAttachmentIcon;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ChatMessageEditText messageInput;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton sendButton;

  /**
   * Takes the root twice, as rootLayout and bottomBar, because bind passes the same view for both.
   */
  private ChatComposerBottomBarBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView chatAttachmentIcon, @NonNull ConstraintLayout bottomBar,
      @NonNull ChatMessageEditText messageInput, @NonNull ProgressBar progressBar,
      @NonNull MaterialButton sendButton) {
    this.rootLayout = rootLayout;
    this.chatAttachmentIcon = chatAttachmentIcon;
    this.bottomBar = bottomBar;
    this.messageInput = messageInput;
    this.progressBar = progressBar;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * attachToRoot is passed as false so that inflate returns the layout's own root for bind. The
   * root is then added by hand, so parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ChatComposerBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a null parent, inflate has no parent to make layout params from, so the root has none
    // until it is added somewhere.
    View root = inflater.inflate(R.layout.hs_beacon_view_composer_chat_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the add, so when a child is missing the layout is already attached to parent
    // as bind throws.
    return bind(root);
  }

  /**
   * Checks run in this order. The first child found missing is reported by its full resource name.
   */
  @NonNull
  public static ChatComposerBottomBarBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks out to the error code below, and only the return
    // skips that code.
    missingId: {
      id = R.id.chatAttachmentIcon;
      // findChildViewById searches the root's descendants, not the root itself.
      ImageView chatAttachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (chatAttachmentIcon == null) {
        break missingId;
      }

      // The bottom bar is the root itself, so it needs no lookup. This cast runs before the later
      // children are checked, so a non-ConstraintLayout root fails here with ClassCastException.
      ConstraintLayout bottomBar = (ConstraintLayout) rootView;

      id = R.id.chatComposeMessageInput;
      ChatMessageEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.chatComposeProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.composeSend;
      MaterialButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // rootView is cast again for the root field; it is the same object as bottomBar, and that
      // cast has already succeeded.
      return new ChatComposerBottomBarBinding((ConstraintLayout) rootView, chatAttachmentIcon,
          bottomBar, messageInput, progressBar, sendButton);
    }
    // Names look like the package, then "id/composeSend" when the send button is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so inflate passes it straight to its caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
