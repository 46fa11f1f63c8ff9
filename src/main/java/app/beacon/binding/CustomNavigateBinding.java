/*
 * Binds the custom navigate layout, a FrameLayout root holding an error view and a loading view.
 * The one-argument inflate delegates with no parent. Both inflate paths end in bind, which looks
 * up the two children and reuses the root as container.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView;
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView;
import com.melvinia.beacon.ui.R;

public final class CustomNavigateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView. bind assigns the cast root here rather than a child found by id.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final BeaconLoadingView loadingView;

  private CustomNavigateBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull ErrorView errorView, @NonNull BeaconLoadingView loadingView) {
    this.rootView = rootView;
    this.container = container;
    this.errorView = errorView;
    this.loadingView = loadingView;
  }

  @NonNull
  public FrameLayout getLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getLayout();
  }

  @NonNull
  public static CustomNavigateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater applies no parent layout params and nothing is attached. The
    // caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNavigateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hs_beacon_activity_custom_navigate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomNavigateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // Field names differ from the ids: errorView and loadingView come from
      // customNavigateErrorView and customNavigateLoadingView. A missing one is reported under its
      // id name, not the field name.
      id = R.id.customNavigateErrorView;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.customNavigateLoadingView;
      BeaconLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The root is used directly, so container needs no lookup and cannot trigger the
      // missing-view error. A non-FrameLayout root throws ClassCastException here instead.
      FrameLayout container = (FrameLayout) rootView;

      return new CustomNavigateBinding((FrameLayout) rootView, container, errorView, loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
