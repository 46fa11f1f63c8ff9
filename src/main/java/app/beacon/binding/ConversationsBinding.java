/*
 * Binds the views of the conversation list screen, whose root is a CoordinatorLayout, into typed
 * fields. inflate builds the tree from the layout resource and delegates to bind. bind looks up
 * each required child in a fixed order and throws with the resource name of the first one missing.
 * Otherwise it constructs the binding through the private constructor.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.melvinia.beacon.internal.presentation.common.widget.BeaconDataView;
import com.melvinia.beacon.internal.presentation.common.widget.EmailPromptView;
import com.melvinia.beacon.internal.presentation.common.widget.refreshlayout.DelegatedSwipeRefreshLayout;
import com.melvinia.beacon.ui.R;

public final class ConversationsBinding implements ViewBinding {
  /**
   * Stored as CoordinatorLayout because bind casts the root to that type; both getters return it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BeaconDataView dataView;

  @NonNull
  public final DelegatedSwipeRefreshLayout refreshLayout;

  @NonNull
  public final EmailPromptView emailPrompt;

  @NonNull
  public final Toolbar toolbar;

  private ConversationsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull BeaconDataView dataView, @NonNull DelegatedSwipeRefreshLayout refreshLayout,
      @NonNull EmailPromptView emailPrompt, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.dataView = dataView;
    this.refreshLayout = refreshLayout;
    this.emailPrompt = emailPrompt;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the inflated root rather than parent. The
    // attach is done by hand below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.hs_beacon_activity_conversations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The app bar, data view and refresh layout ids carry a conversations prefix that their
      // fields drop. The lookups for emailPrompt and toolbar use their plain names.
      id = R.id.conversationsAppBarLayout;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.conversationsDataView;
      BeaconDataView dataView = ViewBindings.findChildViewById(rootView, id);
      if (dataView == null) {
        break missingId;
      }

      id = R.id.conversationsRefreshLayout;
      DelegatedSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.emailPrompt;
      EmailPromptView emailPrompt = ViewBindings.findChildViewById(rootView, id);
      if (emailPrompt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All five lookups have succeeded at this point. The cast can still fail with a
      // ClassCastException if the root is not a CoordinatorLayout.
      return new ConversationsBinding((CoordinatorLayout) rootView, appBar, dataView, refreshLayout,
          emailPrompt, toolbar);
    }
    // id is the constant of the failing lookup. If only emailPrompt is missing, it is
    // R.id.emailPrompt and the message ends in id/emailPrompt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
