/*
 * Gives typed access to an error view, a loading view and a recycler view found under one parent.
 * inflate adds the layout's views into the given parent and binds that parent, so rootView is the
 * caller's parent rather than a view created by the layout. bind fails with the resource name of
 * the first view it cannot find.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView;
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView;
import com.melvinia.beacon.ui.R;

public final class DataViewBinding implements ViewBinding {
  /**
   * Holds whatever view was passed to bind; after inflate this is the caller's parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final BeaconLoadingView loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  private DataViewBinding(@NonNull View rootView, @NonNull ErrorView errorView,
      @NonNull BeaconLoadingView loadingView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DataViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This call attaches the views to parent because parent is non-null; bind then searches parent
    // for all three ids.
    inflater.inflate(R.layout.hs_beacon_view_data_view, parent);
    return bind(parent);
  }

  @NonNull
  public static DataViewBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // Trace: with errorView and loadingView present but recyclerView absent, the first two
      // checks pass, id becomes R.id.recyclerView, the third check breaks, and the exception names
      // that id.
      id = R.id.errorView;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      BeaconLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new DataViewBinding(rootView, errorView, loadingView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
