/*
 * Wraps an attachment row: an icon, a name label and a progress loader inside a RelativeLayout
 * root. bind checks the three children in that order and returns only when all exist; the first
 * missing one ends the search and is named in a NullPointerException. ChatItemAttachmentBinding
 * calls bind on a nested view, so a missing child here surfaces through that caller's bind.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class AttachmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final ProgressBar loader;

  private AttachmentBinding(@NonNull RelativeLayout root, @NonNull ImageView icon,
      @NonNull AppCompatTextView name, @NonNull ProgressBar loader) {
    this.root = root;
    this.icon = icon;
    this.name = name;
    this.loader = loader;
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static AttachmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.attachmentIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.attachmentName;
      AppCompatTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.downloadingAttachmentLoader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      return new AttachmentBinding((RelativeLayout) rootView, icon, name, loader);
    }
    // getResourceName turns the failed numeric id into its full resource name, so the message
    // shows a readable name rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
