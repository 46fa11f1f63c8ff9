/*
 * Binds a LinearLayout holding one button and one text view, giving direct typed access to both.
 * bind looks up the button before the text, so if both are missing the exception names the
 * button's id. The root itself is only cast, never searched for, so it must be the LinearLayout.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class CantFindAnswerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView text;

  private CantFindAnswerBinding(@NonNull LinearLayout root, @NonNull Button button,
      @NonNull TextView text) {
    this.root = root;
    this.button = button;
    this.text = text;
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static CantFindAnswerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cantFindAnswerButton;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.cantFindAnswerText;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast fails with ClassCastException for any
      // other root type.
      return new CantFindAnswerBinding((LinearLayout) rootView, button, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
