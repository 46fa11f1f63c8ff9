/*
 * Gives typed access to the input layout and text field of the single-line custom field layout. It
 * is built the same way as the popup binding, but its text field is under customFieldText. inflate
 * adds the views into the given parent and binds that parent as the root; bind alone wraps an
 * existing tree.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melvinia.beacon.ui.R;

public final class CustomFieldSingleLineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextInputEditText textField;

  private CustomFieldSingleLineBinding(@NonNull View rootView,
      @NonNull TextInputLayout inputLayout, @NonNull TextInputEditText textField) {
    this.rootView = rootView;
    this.inputLayout = inputLayout;
    this.textField = textField;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFieldSingleLineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked up front because parent serves as both the inflate target and the binding root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent whenever parent is non-null, so no separate
    // addView is needed here.
    inflater.inflate(R.layout.hs_beacon_view_custom_field_single_line, parent);
    return bind(parent);
  }

  @NonNull
  public static CustomFieldSingleLineBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // The order matters only for the message: when both views are missing, only
      // customFieldInputLayout is named, because the break happens before id changes.
      id = R.id.customFieldInputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.customFieldText;
      TextInputEditText textField = ViewBindings.findChildViewById(rootView, id);
      if (textField == null) {
        break missingId;
      }

      return new CustomFieldSingleLineBinding(rootView, inputLayout, textField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
