/*
 * Gives typed access to the progress bar of the loading layout, whose root is a LinearLayout.
 * inflate creates the tree, optionally adds it to parent, and passes its root to bind, which finds
 * the progress bar or throws with its resource name.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class LoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  /**
   * A plain ProgressBar found under beacon_data_loading_view, unlike the loadingView field of
   * DataViewBinding, which is a BeaconLoadingView under a different id.
   */
  @NonNull
  public final ProgressBar loadingView;

  private LoadingBinding(@NonNull LinearLayout rootLayout, @NonNull ProgressBar loadingView) {
    this.rootLayout = rootLayout;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Returns the layout's own root because attachToRoot is false; a true attachToParent then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.hs_beacon_view_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.beacon_data_loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a LinearLayout.
      return new LoadingBinding((LinearLayout) rootView, loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
