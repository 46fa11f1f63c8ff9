/*
 * Binds a conversation thread row: owner avatar and label, thread body and date, an unread
 * indicator, an attachments container, a button, and the ConstraintLayout helpers, two guidelines
 * and a barrier, that position them. bind looks up ten children in a fixed order and treats the
 * root as the container, so root and container are one view. Every lookup, the helpers included,
 * is required; the first absent child stops binding and its id is named in the
 * NullPointerException. Callers reach each view through the public final fields after a successful
 * bind.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.AvatarView;
import com.melvinia.beacon.ui.R;

public final class ThreadItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final LinearLayout attachmentsContainer;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Button button;

  @NonNull
  public final AvatarView ownerImage;

  @NonNull
  public final TextView ownerLabel;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final TextView threadBody;

  @NonNull
  public final TextView threadDate;

  @NonNull
  public final ImageView unreadIndicator;

  private ThreadItemBinding(@NonNull ConstraintLayout root,
      @NonNull LinearLayout attachmentsContainer, @NonNull Barrier barrier,
      @NonNull Guideline endGuideline, @NonNull ConstraintLayout container,
      @NonNull Button button, @NonNull AvatarView ownerImage, @NonNull TextView ownerLabel,
      @NonNull Guideline startGuideline, @NonNull TextView threadBody,
      @NonNull TextView threadDate, @NonNull ImageView unreadIndicator) {
    this.root = root;
    this.attachmentsContainer = attachmentsContainer;
    this.barrier = barrier;
    this.endGuideline = endGuideline;
    this.container = container;
    this.button = button;
    this.ownerImage = ownerImage;
    this.ownerLabel = ownerLabel;
    this.startGuideline = startGuideline;
    this.threadBody = threadBody;
    this.threadDate = threadDate;
    this.unreadIndicator = unreadIndicator;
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
  public static ThreadItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.attachmentsContainer;
      LinearLayout attachmentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsContainer == null) {
        break missingId;
      }

      // Barrier and Guideline are layout-only helpers from ConstraintLayout, yet they are bound
      // and required here just like visible views.
      id = R.id.barrierAvatarParticipantDate;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.endGuideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      // A cast, not a lookup, so it never changes id and a later failure still reports the right
      // child.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // The field is named button but holds the view with id messagedReceived; search for that id
      // when tracing it in layouts.
      id = R.id.messagedReceived;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.ownerImage;
      // Typed as AvatarView, so a different view class under ownerImage fails with
      // ClassCastException rather than the missing-view exception.
      AvatarView ownerImage = ViewBindings.findChildViewById(rootView, id);
      if (ownerImage == null) {
        break missingId;
      }

      id = R.id.ownerLabel;
      TextView ownerLabel = ViewBindings.findChildViewById(rootView, id);
      if (ownerLabel == null) {
        break missingId;
      }

      id = R.id.startGuideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.threadBody;
      TextView threadBody = ViewBindings.findChildViewById(rootView, id);
      if (threadBody == null) {
        break missingId;
      }

      id = R.id.threadDate;
      TextView threadDate = ViewBindings.findChildViewById(rootView, id);
      if (threadDate == null) {
        break missingId;
      }

      id = R.id.unreadIndicator;
      ImageView unreadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (unreadIndicator == null) {
        break missingId;
      }

      // Example: if ownerLabel and threadDate are both absent, five checks pass, the sixth,
      // ownerLabel, breaks out, and threadDate is never examined.
      return new ThreadItemBinding((ConstraintLayout) rootView, attachmentsContainer, barrier,
          endGuideline, container, button, ownerImage, ownerLabel, startGuideline, threadBody,
          threadDate, unreadIndicator);
    }
    // Reached only through a break, with id holding the id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
