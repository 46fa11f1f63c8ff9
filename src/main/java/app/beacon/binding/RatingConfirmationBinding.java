/*
 * Binds the rating confirmation view: a ConstraintLayout root with an icon, a title, a message and
 * a button. bind looks up the four children by id, in the order button, icon, message and title,
 * and builds the binding only when all four are found. Otherwise it throws, naming the first id
 * that was missing. There is no inflate method, so callers pass an already inflated root.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class RatingConfirmationBinding implements ViewBinding {
  /**
   * The message and title parameters come from the ids ratingConfirmationMessage and
   * ratingConfirmationTitle and are stored as message and title.
   */
  private RatingConfirmationBinding(@NonNull final ConstraintLayout rootLayout,
                                    @NonNull final Button button,
                                    @NonNull final ImageView icon,
                                    @NonNull final TextView hsbeaconRatingConfirmationMessage,
                                    @NonNull final TextView ratingConfirmationTitle) {
    this.rootLayout = rootLayout;
    this.button = button;
    this.icon = icon;
    this.message = hsbeaconRatingConfirmationMessage;
    this.title = ratingConfirmationTitle;
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout getRootLayout() {
    return this.rootLayout;
  }

  @NonNull
  public final Button button;
  @NonNull
  public final ImageView icon;
  @NonNull
  public final TextView message;
  @NonNull
  public final TextView title;

  @NonNull
  public static RatingConfirmationBinding bind(@NonNull View view) {
    int id;
    Button button;
    if ((button = ViewBindings.findChildViewById(view, id = R.id.ratingConfirmationButton)) != null) {
      ImageView icon;
      if ((icon = (ImageView) ViewBindings.findChildViewById(view, id = R.id.ratingConfirmationIcon)) != null) {
        TextView assignToMe;
        // This local holds the view with id ratingConfirmationMessage and becomes the message
        // field.
        if ((assignToMe = (TextView) ViewBindings.findChildViewById(view, id = R.id.ratingConfirmationMessage)) != null) {
          TextView hsbeaconRatingConfirmationTitle;
          if ((hsbeaconRatingConfirmationTitle = (TextView) ViewBindings.findChildViewById(view, id = R.id.ratingConfirmationTitle)) != null) {
            return new RatingConfirmationBinding((ConstraintLayout) view, button, icon, assignToMe, hsbeaconRatingConfirmationTitle);
          }
        }
      }
    }
    // id names the last lookup tried, which is the one that returned null; for example, it is
    // ratingConfirmationIcon when the button exists but the icon does not.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
  @NonNull @Override
  public final View getRoot() {
    return this.getRootLayout();
  }
}
