/*
 * Gives typed access to the views of a thread list item card. There is no inflate method here, so
 * the caller must inflate the item layout itself and pass its root to bind. bind resolves ten
 * children by id in declaration order and builds the binding only if all of them exist. The first
 * missing id stops the search and is named in a NullPointerException.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.AgentsView;
import com.melvinia.beacon.ui.R;

public final class ThreadListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView firstThread;

  /**
   * A ConstraintLayout Group used to toggle a set of views together; it is a helper, not a
   * container of those views.
   */
  @NonNull
  public final Group infoLayout;

  @NonNull
  public final TextView itemReceived;

  /**
   * A ConstraintLayout found by id inside the card; it is distinct from the CardView root returned
   * by getRoot.
   */
  @NonNull
  public final ConstraintLayout itemRoot;

  @NonNull
  public final TextView lastThread;

  @NonNull
  public final TextView lastUpdated;

  @NonNull
  public final TextView lastUpdatedLabel;

  @NonNull
  public final AgentsView participants;

  @NonNull
  public final TextView totalThreads;

  @NonNull
  public final ImageView unreadIndicator;

  /**
   * Private; only bind constructs it, once all ten views are found.
   */
  private ThreadListItemBinding(@NonNull CardView rootView, @NonNull TextView firstThread,
      @NonNull Group infoLayout, @NonNull TextView itemReceived,
      @NonNull ConstraintLayout itemRoot, @NonNull TextView lastThread,
      @NonNull TextView lastUpdated, @NonNull TextView lastUpdatedLabel,
      @NonNull AgentsView participants, @NonNull TextView totalThreads,
      @NonNull ImageView unreadIndicator) {
    this.rootView = rootView;
    this.firstThread = firstThread;
    this.infoLayout = infoLayout;
    this.itemReceived = itemReceived;
    this.itemRoot = itemRoot;
    this.lastThread = lastThread;
    this.lastUpdated = lastUpdated;
    this.lastUpdatedLabel = lastUpdatedLabel;
    this.participants = participants;
    this.totalThreads = totalThreads;
    this.unreadIndicator = unreadIndicator;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * rootView must be the inflated item's CardView root, since the constructor call below casts it.
   */
  @NonNull
  public static ThreadListItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each null lookup breaks out of this labelled block, leaving id set to the missing view's id
    // for the message below.
    missingId: {
      id = R.id.firstThread;
      TextView firstThread = ViewBindings.findChildViewById(rootView, id);
      if (firstThread == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      Group infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.itemReceived;
      TextView itemReceived = ViewBindings.findChildViewById(rootView, id);
      if (itemReceived == null) {
        break missingId;
      }

      id = R.id.itemRoot;
      ConstraintLayout itemRoot = ViewBindings.findChildViewById(rootView, id);
      if (itemRoot == null) {
        break missingId;
      }

      id = R.id.lastThread;
      TextView lastThread = ViewBindings.findChildViewById(rootView, id);
      if (lastThread == null) {
        break missingId;
      }

      id = R.id.lastUpdated;
      TextView lastUpdated = ViewBindings.findChildViewById(rootView, id);
      if (lastUpdated == null) {
        break missingId;
      }

      id = R.id.lastUpdatedLabel;
      TextView lastUpdatedLabel = ViewBindings.findChildViewById(rootView, id);
      if (lastUpdatedLabel == null) {
        break missingId;
      }

      id = R.id.participants;
      AgentsView participants = ViewBindings.findChildViewById(rootView, id);
      if (participants == null) {
        break missingId;
      }

      id = R.id.totalThreads;
      TextView totalThreads = ViewBindings.findChildViewById(rootView, id);
      if (totalThreads == null) {
        break missingId;
      }

      id = R.id.unreadIndicator;
      ImageView unreadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (unreadIndicator == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; a root that is not a CardView throws
      // ClassCastException here.
      return new ThreadListItemBinding((CardView) rootView, firstThread, infoLayout, itemReceived,
          itemRoot, lastThread, lastUpdated, lastUpdatedLabel, participants, totalThreads,
          unreadIndicator);
    }
    // getResourceName converts the numeric id into its full resource name, so the message
    // identifies the layout element.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
