/*
 * Wraps an already inflated feedback tree and exposes its one button through a typed field. Only
 * bind is offered, so the caller must inflate the layout elsewhere.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class FeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final Button feedbackText;

  private FeedbackBinding(@NonNull ConstraintLayout rootLayout, @NonNull Button feedbackText) {
    this.rootLayout = rootLayout;
    this.feedbackText = feedbackText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FeedbackBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.hs_beacon_feedbackText;
      // The found view is assigned as a Button, so a view of another type under this id fails here
      // with ClassCastException, not as null.
      Button feedbackText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackText == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout for this cast to succeed.
      return new FeedbackBinding((ConstraintLayout) rootView, feedbackText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
