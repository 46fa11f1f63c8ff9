/*
 * Gives typed access to the views of the ended layout: header and description text, an icon, two
 * buttons and a linear layout. inflate builds the tree detached, adds it to parent only when
 * asked, and passes the tree's root to bind. bind looks up all six children before it constructs
 * the binding.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class EndedBinding implements ViewBinding {
  /**
   * The bound root, cast from the View given to bind and returned by getRoot with its
   * ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button returnHomeButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final LinearLayout beaconLayout;

  private EndedBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView descriptionText,
      @NonNull TextView headerText, @NonNull ImageView icon, @NonNull Button returnHomeButton,
      @NonNull Button secondaryButton, @NonNull LinearLayout beaconLayout) {
    this.rootLayout = rootLayout;
    this.descriptionText = descriptionText;
    this.headerText = headerText;
    this.icon = icon;
    this.returnHomeButton = returnHomeButton;
    this.secondaryButton = secondaryButton;
    this.beaconLayout = beaconLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static EndedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps inflate from attaching and makes it return the layout's root; a caller
    // asking for attachToParent must supply a non-null parent.
    View root = inflater.inflate(R.layout.hs_beacon_view_ended, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EndedBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // Trace: if the description, header text and icon all exist but endedReturnHomeButton does
      // not, the first three checks pass, id becomes that button's id, and the break skips the
      // return so the exception names it.
      id = R.id.endedDescriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.endedHeaderText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.endedIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.endedReturnHomeButton;
      Button returnHomeButton = ViewBindings.findChildViewById(rootView, id);
      if (returnHomeButton == null) {
        break missingId;
      }

      id = R.id.endedSecondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // This lookup uses an id outside the ended group and is checked last, so it is named only
      // when all five earlier views were found.
      id = R.id.hs_beacon_layout;
      LinearLayout beaconLayout = ViewBindings.findChildViewById(rootView, id);
      if (beaconLayout == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new EndedBinding((ConstraintLayout) rootView, descriptionText, headerText, icon,
          returnHomeButton, secondaryButton, beaconLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
