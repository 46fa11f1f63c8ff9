/*
 * Binds a divider row: two plain View lines on the left and right and a show-more button, all
 * inside a ConstraintLayout root that is also exposed as the container. bind finds the left
 * divider, the right divider and the button in that order, throwing on the first one absent. The
 * dividers are typed only as View, so any view class placed under those ids is accepted.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class DividerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final View leftDivider;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View rightDivider;

  @NonNull
  public final Button showMore;

  private DividerBinding(@NonNull ConstraintLayout root, @NonNull View leftDivider,
      @NonNull ConstraintLayout container, @NonNull View rightDivider, @NonNull Button showMore) {
    this.root = root;
    this.leftDivider = leftDivider;
    this.container = container;
    this.rightDivider = rightDivider;
    this.showMore = showMore;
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
  public static DividerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.leftDivider;
      View leftDivider = ViewBindings.findChildViewById(rootView, id);
      if (leftDivider == null) {
        break missingId;
      }

      // No search: the container is the root cast, so unlike the three children it cannot be
      // reported missing.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.rightDivider;
      View rightDivider = ViewBindings.findChildViewById(rootView, id);
      if (rightDivider == null) {
        break missingId;
      }

      id = R.id.showMore;
      Button showMore = ViewBindings.findChildViewById(rootView, id);
      if (showMore == null) {
        break missingId;
      }

      // Example: a layout lacking only showMore passes both divider checks, then breaks with id
      // set to showMore, and that name goes into the exception.
      return new DividerBinding((ConstraintLayout) rootView, leftDivider, container, rightDivider,
          showMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
