/*
 * Gives typed access to the five views of the email prompt layout: an edit text with its input
 * layout, an image, a text view and a save button. inflate builds the tree from the layout
 * resource, optionally adds its root to a parent, and hands the root to bind. bind checks each id
 * in turn and either returns a binding holding all five views or throws naming the first one
 * missing.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melvinia.beacon.ui.R;

public final class EmailPromptBinding implements ViewBinding {
  /**
   * Typed as ScrollView to match the cast in bind, so getRoot can return the narrower type without
   * a cast at the call site.
   */
  @NonNull
  private final ScrollView rootLayout;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final ImageView emailImage;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final AppCompatTextView emailText;

  @NonNull
  public final Button saveButton;

  private EmailPromptBinding(@NonNull ScrollView rootLayout,
      @NonNull TextInputEditText emailEditText, @NonNull ImageView emailImage,
      @NonNull TextInputLayout emailInputLayout, @NonNull AppCompatTextView emailText,
      @NonNull Button saveButton) {
    this.rootLayout = rootLayout;
    this.emailEditText = emailEditText;
    this.emailImage = emailImage;
    this.emailInputLayout = emailInputLayout;
    this.emailText = emailText;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootLayout;
  }

  @NonNull
  public static EmailPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's root, which is what bind
    // expects; with attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.hs_beacon_view_email_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailPromptBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // If several views are missing, only the first in this order is reported, because each break
      // leaves id at the lookup that failed.
      id = R.id.emailPromptEditText;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailPromptImage;
      ImageView emailImage = ViewBindings.findChildViewById(rootView, id);
      if (emailImage == null) {
        break missingId;
      }

      id = R.id.emailPromptInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.emailPromptText;
      AppCompatTextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.saveEmailButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ScrollView.
      return new EmailPromptBinding((ScrollView) rootView, emailEditText, emailImage,
          emailInputLayout, emailText, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
