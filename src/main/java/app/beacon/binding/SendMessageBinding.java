/*
 * Binds the send message layout, a ConstraintLayout root with these parts: a collapsing toolbar
 * header and an agents header; a scrollable message area with a form and a sent view; a composer
 * bottom bar; loading and error views; and a plain shadow view. inflate builds
 * R.layout.hs_beacon_activity_send_message and passes the root to bind, which checks seventeen
 * children in field order before constructing the binding. Because the constructor is private and
 * reached only from bind, every field of a returned binding refers to a found view. The first
 * missing child stops the checks and raises a NullPointerException with that view's resource name.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView;
import com.melvinia.beacon.internal.presentation.common.widget.BeaconComposerBottomBar;
import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView;
import com.melvinia.beacon.internal.presentation.common.widget.EndedView;
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView;
import com.melvinia.beacon.internal.presentation.common.widget.MessageFormView;
import com.melvinia.beacon.ui.R;

public final class SendMessageBinding implements ViewBinding {
  /**
   * Private root, returned as a ConstraintLayout by getLayout and as a View by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AgentsView agentsHeader;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final BeaconComposerBottomBar beaconBottomBar;

  @NonNull
  public final BeaconLoadingView beaconLoading;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final MessageFormView messageForm;

  /**
   * Typed as a plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View messageScrollableContentShadow;

  @NonNull
  public final EndedView messageSentView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarExpandedContent;

  @NonNull
  public final TextView toolbarExpandedTitle;

  @NonNull
  public final TextView toolbarSubtitle;

  @NonNull
  public final TextView toolbarSubtitle2;

  /**
   * Eighteen parameters in the same order as the fields, rootView first. bind passes them in that
   * order.
   */
  private SendMessageBinding(@NonNull ConstraintLayout rootView, @NonNull AgentsView agentsHeader,
      @NonNull AppBarLayout appBarLayout, @NonNull BeaconComposerBottomBar beaconBottomBar,
      @NonNull BeaconLoadingView beaconLoading, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull ErrorView errorView, @NonNull TextView message,
      @NonNull LinearLayout messageContainer, @NonNull MessageFormView messageForm,
      @NonNull View messageScrollableContentShadow, @NonNull EndedView messageSentView,
      @NonNull NestedScrollView scrollView, @NonNull Toolbar toolbar,
      @NonNull LinearLayout toolbarExpandedContent, @NonNull TextView toolbarExpandedTitle,
      @NonNull TextView toolbarSubtitle, @NonNull TextView toolbarSubtitle2) {
    this.rootView = rootView;
    this.agentsHeader = agentsHeader;
    this.appBarLayout = appBarLayout;
    this.beaconBottomBar = beaconBottomBar;
    this.beaconLoading = beaconLoading;
    this.collapsingToolbar = collapsingToolbar;
    this.errorView = errorView;
    this.message = message;
    this.messageContainer = messageContainer;
    this.messageForm = messageForm;
    this.messageScrollableContentShadow = messageScrollableContentShadow;
    this.messageSentView = messageSentView;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.toolbarExpandedContent = toolbarExpandedContent;
    this.toolbarExpandedTitle = toolbarExpandedTitle;
    this.toolbarSubtitle = toolbarSubtitle;
    this.toolbarSubtitle2 = toolbarSubtitle2;
  }

  @NonNull
  public ConstraintLayout getLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getLayout();
  }

  @NonNull
  public static SendMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment off returns the layout's root rather than the parent. addView
    // below attaches it only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.hs_beacon_activity_send_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Seventeen guarded lookups. Reaching the return means each one found a view; any null jumps
    // past it to the throw with id still set.
    missingId: {
      id = R.id.agentsHeader;
      AgentsView agentsHeader = ViewBindings.findChildViewById(rootView, id);
      if (agentsHeader == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.beaconBottomBar;
      BeaconComposerBottomBar beaconBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (beaconBottomBar == null) {
        break missingId;
      }

      id = R.id.beaconLoading;
      BeaconLoadingView beaconLoading = ViewBindings.findChildViewById(rootView, id);
      if (beaconLoading == null) {
        break missingId;
      }

      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.errorView;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.messageContainer;
      LinearLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.messageForm;
      MessageFormView messageForm = ViewBindings.findChildViewById(rootView, id);
      if (messageForm == null) {
        break missingId;
      }

      // The lookup still fails on null even though the field is a plain View, so the layout must
      // contain this id too.
      id = R.id.messageScrollableContentShadow;
      View messageScrollableContentShadow = ViewBindings.findChildViewById(rootView, id);
      if (messageScrollableContentShadow == null) {
        break missingId;
      }

      id = R.id.messageSentView;
      EndedView messageSentView = ViewBindings.findChildViewById(rootView, id);
      if (messageSentView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarExpandedContent;
      LinearLayout toolbarExpandedContent = ViewBindings.findChildViewById(rootView, id);
      if (toolbarExpandedContent == null) {
        break missingId;
      }

      id = R.id.toolbarExpandedTitle;
      TextView toolbarExpandedTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarExpandedTitle == null) {
        break missingId;
      }

      id = R.id.toolbarSubtitle;
      TextView toolbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSubtitle == null) {
        break missingId;
      }

      // Last check: if only toolbarSubtitle2 is absent, sixteen lookups succeed and the message
      // names toolbarSubtitle2.
      id = R.id.toolbarSubtitle2;
      TextView toolbarSubtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSubtitle2 == null) {
        break missingId;
      }

      // The root cast runs only after all lookups pass. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new SendMessageBinding((ConstraintLayout) rootView, agentsHeader, appBarLayout,
          beaconBottomBar, beaconLoading, collapsingToolbar, errorView, message, messageContainer,
          messageForm, messageScrollableContentShadow, messageSentView, scrollView, toolbar,
          toolbarExpandedContent, toolbarExpandedTitle, toolbarSubtitle, toolbarSubtitle2);
    }
    // Reached only through a break. id holds the resource id of the first missing view in lookup
    // order, and getResourceName renders it as text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
