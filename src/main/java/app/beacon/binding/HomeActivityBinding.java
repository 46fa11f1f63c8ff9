/*
 * Binds the home screen layout. Its LinearLayout root holds an app bar container with an exit
 * button, tabs with a static view pager, an ask page with its chooser, an answers view, error and
 * loading views, and a no-tabs title. Both inflate overloads build
 * R.layout.hs_beacon_activity_home and end in bind, which checks ten children in a fixed order. A
 * binding exists only when every child is found and the root casts to LinearLayout; otherwise bind
 * throws and no partial binding escapes.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView;
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView;
import com.melvinia.beacon.internal.presentation.common.widget.StaticViewPager;
import com.melvinia.beacon.internal.presentation.ui.home.AnswersView;
import com.melvinia.beacon.internal.presentation.ui.home.AskChooserView;
import com.melvinia.beacon.ui.R;

public final class HomeActivityBinding implements ViewBinding {
  /**
   * Kept private. getLayout returns it as a LinearLayout and getRoot returns it as a View, both
   * the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView askPage;

  @NonNull
  public final AnswersView homeAnswersView;

  @NonNull
  public final FrameLayout homeAppBarContainer;

  @NonNull
  public final ImageView homeAppBarExitButton;

  @NonNull
  public final AskChooserView homeAskChooserView;

  @NonNull
  public final ErrorView homeErrorView;

  @NonNull
  public final BeaconLoadingView homeLoading;

  @NonNull
  public final TextView homeNoTabsTitle;

  @NonNull
  public final TabLayout homeTabs;

  @NonNull
  public final StaticViewPager homeViewPager;

  /**
   * Private, so every binding comes from bind with all ten children found.
   */
  private HomeActivityBinding(@NonNull LinearLayout rootView, @NonNull ScrollView askPage,
      @NonNull AnswersView homeAnswersView, @NonNull FrameLayout homeAppBarContainer,
      @NonNull ImageView homeAppBarExitButton, @NonNull AskChooserView homeAskChooserView,
      @NonNull ErrorView homeErrorView, @NonNull BeaconLoadingView homeLoading,
      @NonNull TextView homeNoTabsTitle, @NonNull TabLayout homeTabs,
      @NonNull StaticViewPager homeViewPager) {
    this.rootView = rootView;
    this.askPage = askPage;
    this.homeAnswersView = homeAnswersView;
    this.homeAppBarContainer = homeAppBarContainer;
    this.homeAppBarExitButton = homeAppBarExitButton;
    this.homeAskChooserView = homeAskChooserView;
    this.homeErrorView = homeErrorView;
    this.homeLoading = homeLoading;
    this.homeNoTabsTitle = homeNoTabsTitle;
    this.homeTabs = homeTabs;
    this.homeViewPager = homeViewPager;
  }

  @NonNull
  public LinearLayout getLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getLayout();
  }

  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, leaving the caller to place
    // getRoot in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent's layout params size the root, while false defers attachment to the addView step.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.hs_beacon_activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // The ten lookups run in declaration order from askPage to homeViewPager. Each break leaves id
    // at the failing lookup, so the thrown message names that view and later ones go unchecked.
    missingId: {
      id = R.id.askPage;
      ScrollView askPage = ViewBindings.findChildViewById(rootView, id);
      if (askPage == null) {
        break missingId;
      }

      id = R.id.homeAnswersView;
      AnswersView homeAnswersView = ViewBindings.findChildViewById(rootView, id);
      if (homeAnswersView == null) {
        break missingId;
      }

      id = R.id.homeAppBarContainer;
      FrameLayout homeAppBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeAppBarContainer == null) {
        break missingId;
      }

      id = R.id.homeAppBarExitButton;
      ImageView homeAppBarExitButton = ViewBindings.findChildViewById(rootView, id);
      if (homeAppBarExitButton == null) {
        break missingId;
      }

      id = R.id.homeAskChooserView;
      AskChooserView homeAskChooserView = ViewBindings.findChildViewById(rootView, id);
      if (homeAskChooserView == null) {
        break missingId;
      }

      id = R.id.homeErrorView;
      ErrorView homeErrorView = ViewBindings.findChildViewById(rootView, id);
      if (homeErrorView == null) {
        break missingId;
      }

      id = R.id.homeLoading;
      BeaconLoadingView homeLoading = ViewBindings.findChildViewById(rootView, id);
      if (homeLoading == null) {
        break missingId;
      }

      id = R.id.homeNoTabsTitle;
      TextView homeNoTabsTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeNoTabsTitle == null) {
        break missingId;
      }

      id = R.id.homeTabs;
      TabLayout homeTabs = ViewBindings.findChildViewById(rootView, id);
      if (homeTabs == null) {
        break missingId;
      }

      // Last lookup: if the pager alone is missing, nine views are found first and the message
      // names homeViewPager.
      id = R.id.homeViewPager;
      StaticViewPager homeViewPager = ViewBindings.findChildViewById(rootView, id);
      if (homeViewPager == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every lookup passes. A root of another
      // type therefore throws ClassCastException rather than the missing-view error.
      return new HomeActivityBinding((LinearLayout) rootView, askPage, homeAnswersView,
          homeAppBarContainer, homeAppBarExitButton, homeAskChooserView, homeErrorView, homeLoading,
          homeNoTabsTitle, homeTabs, homeViewPager);
    }
    // getResourceName yields the full resource name for id, which the message appends after its
    // fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
