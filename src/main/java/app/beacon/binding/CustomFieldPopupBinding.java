/*
 * Gives typed access to the input layout and text field of the custom field popup layout. inflate
 * puts the layout's views directly into the given parent and binds that parent, so the parent
 * itself becomes the binding root. bind can also wrap any existing tree that holds both ids.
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

public final class CustomFieldPopupBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextInputEditText textField;

  private CustomFieldPopupBinding(@NonNull View rootView, @NonNull TextInputLayout inputLayout,
      @NonNull TextInputEditText textField) {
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
  public static CustomFieldPopupBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the views are inflated into it and it is then bound as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root this call adds the inflated views to parent; the return value is not
    // needed because bind searches parent itself.
    inflater.inflate(R.layout.hs_beacon_view_custom_field_popup, parent);
    return bind(parent);
  }

  @NonNull
  public static CustomFieldPopupBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups stop at the first missing view: if the input layout is found but the text field is
      // not, id is already customFieldPopupText at the break, so that is the name reported.
      id = R.id.customFieldInputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.customFieldPopupText;
      TextInputEditText textField = ViewBindings.findChildViewById(rootView, id);
      if (textField == null) {
        break missingId;
      }

      return new CustomFieldPopupBinding(rootView, inputLayout, textField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
