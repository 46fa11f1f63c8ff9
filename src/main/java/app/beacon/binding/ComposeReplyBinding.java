/*
 * Gives typed access to the views of the compose-reply screen layout. inflate builds the tree from
 * the layout resource and passes it to bind. bind null-checks each required child in a fixed order
 * and reports the first missing one by resource name. Otherwise it builds the binding through the
 * private constructor. bind can also be called on a root inflated elsewhere, as long as that root
 * is a ConstraintLayout.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melvinia.beacon.internal.presentation.common.widget.BeaconComposerBottomBar;
import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView;
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView;
import com.melvinia.beacon.internal.presentation.common.widget.attachment.AttachmentsContainerView;
import com.melvinia.beacon.ui.R;

public final class ComposeReplyBinding implements ViewBinding {
  /**
   * Kept as ConstraintLayout because bind casts the root to that type. getRoot and getRootLayout
   * both return it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final AttachmentsContainerView attachmentContainer;

  @NonNull
  public final BeaconLoadingView beaconLoading;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final BeaconComposerBottomBar replyBottomBar;

  @NonNull
  public final TextInputEditText replyMessage;

  @NonNull
  public final TextInputLayout replyMessageInputLayout;

  @NonNull
  public final Toolbar toolbar;

  private ComposeReplyBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull AttachmentsContainerView attachmentContainer,
      @NonNull BeaconLoadingView beaconLoading, @NonNull ErrorView errorView,
      @NonNull BeaconComposerBottomBar replyBottomBar,
      @NonNull TextInputEditText replyMessage, @NonNull TextInputLayout replyMessageInputLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.attachmentContainer = attachmentContainer;
    this.beaconLoading = beaconLoading;
    this.errorView = errorView;
    this.replyBottomBar = replyBottomBar;
    this.replyMessage = replyMessage;
    this.replyMessageInputLayout = replyMessageInputLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeReplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root rather than the parent. The
    // parent, if any, only supplies layout params. Attaching is done by hand below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.hs_beacon_activity_compose_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeReplyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Some field names differ from their ids: appBar is found under appBarLayout and
      // attachmentContainer under attachmentContainerView. Renaming an id in the layout therefore
      // means changing the constant here, not the field.
      id = R.id.appBarLayout;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.attachmentContainerView;
      AttachmentsContainerView attachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentContainer == null) {
        break missingId;
      }

      id = R.id.beaconLoading;
      BeaconLoadingView beaconLoading = ViewBindings.findChildViewById(rootView, id);
      if (beaconLoading == null) {
        break missingId;
      }

      id = R.id.errorView;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.replyBottomBar;
      BeaconComposerBottomBar replyBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (replyBottomBar == null) {
        break missingId;
      }

      id = R.id.replyMessage;
      TextInputEditText replyMessage = ViewBindings.findChildViewById(rootView, id);
      if (replyMessage == null) {
        break missingId;
      }

      id = R.id.replyMessageInputLayout;
      TextInputLayout replyMessageInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (replyMessageInputLayout == null) {
        break missingId;
      }

      // The same toolbar id is looked up in ConversationsBinding, but findChildViewById searches
      // only under this root, so the two lookups do not interfere.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a root that is not a ConstraintLayout but has every
      // id fails here with a ClassCastException.
      return new ComposeReplyBinding((ConstraintLayout) rootView, appBar, attachmentContainer,
          beaconLoading, errorView, replyBottomBar, replyMessage, replyMessageInputLayout, toolbar);
    }
    // id still holds the constant assigned just before the failing lookup. If every view through
    // replyBottomBar is found but replyMessage is not, id is R.id.replyMessage and the message
    // ends in id/replyMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
