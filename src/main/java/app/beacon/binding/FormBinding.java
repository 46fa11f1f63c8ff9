/*
 * Gives typed access to the message form: name, email, subject and body edit texts, each paired
 * with an input layout field, plus an attachments view and a custom fields view. inflate builds
 * the tree detached, adds it to parent only when asked, and binds its root. bind looks up all ten
 * ids in a fixed order and throws naming the first one missing; otherwise it passes every view to
 * the constructor in that same order.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melvinia.beacon.internal.presentation.common.widget.attachment.AttachmentsContainerView;
import com.melvinia.beacon.internal.presentation.common.widget.customfields.BeaconFormCustomFieldsView;
import com.melvinia.beacon.ui.R;

public final class FormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final AttachmentsContainerView attachments;

  /**
   * Each text field has a matching input layout field; the two come from separate ids, so bind
   * requires both of every pair.
   */
  @NonNull
  public final TextInputEditText messageBody;

  @NonNull
  public final TextInputLayout messageBodyInputLayout;

  /**
   * Held under messageCustomFields; like the other nine views it is required, so a form without it
   * cannot be bound.
   */
  @NonNull
  public final BeaconFormCustomFieldsView customFields;

  @NonNull
  public final TextInputEditText messageEmail;

  @NonNull
  public final TextInputLayout messageEmailInputLayout;

  @NonNull
  public final TextInputEditText messageName;

  @NonNull
  public final TextInputLayout messageNameInputLayout;

  @NonNull
  public final TextInputEditText messageSubject;

  @NonNull
  public final TextInputLayout messageSubjectInputLayout;

  /**
   * The parameters follow the lookup order in bind. Four edit texts and four input layouts share
   * types, so swapping two of them compiles but binds the wrong view to a field.
   */
  private FormBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull AttachmentsContainerView attachments, @NonNull TextInputEditText messageBody,
      @NonNull TextInputLayout messageBodyInputLayout,
      @NonNull BeaconFormCustomFieldsView customFields, @NonNull TextInputEditText messageEmail,
      @NonNull TextInputLayout messageEmailInputLayout, @NonNull TextInputEditText messageName,
      @NonNull TextInputLayout messageNameInputLayout,
      @NonNull TextInputEditText messageSubject,
      @NonNull TextInputLayout messageSubjectInputLayout) {
    this.rootLayout = rootLayout;
    this.attachments = attachments;
    this.messageBody = messageBody;
    this.messageBodyInputLayout = messageBodyInputLayout;
    this.customFields = customFields;
    this.messageEmail = messageEmail;
    this.messageEmailInputLayout = messageEmailInputLayout;
    this.messageName = messageName;
    this.messageNameInputLayout = messageNameInputLayout;
    this.messageSubject = messageSubject;
    this.messageSubjectInputLayout = messageSubjectInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false makes inflate return the form's own root, which bind needs; adding to
    // parent happens only afterwards and only with a non-null parent.
    View root = inflater.inflate(R.layout.hs_beacon_view_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // The ids are checked in alphabetical order of their names, and the first missing one ends
      // the search.
      id = R.id.messageAttachments;
      AttachmentsContainerView attachments = ViewBindings.findChildViewById(rootView, id);
      if (attachments == null) {
        break missingId;
      }

      id = R.id.messageBody;
      TextInputEditText messageBody = ViewBindings.findChildViewById(rootView, id);
      if (messageBody == null) {
        break missingId;
      }

      id = R.id.messageBodyInputLayout;
      TextInputLayout messageBodyInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageBodyInputLayout == null) {
        break missingId;
      }

      id = R.id.messageCustomFields;
      BeaconFormCustomFieldsView customFields = ViewBindings.findChildViewById(rootView, id);
      if (customFields == null) {
        break missingId;
      }

      id = R.id.messageEmail;
      TextInputEditText messageEmail = ViewBindings.findChildViewById(rootView, id);
      if (messageEmail == null) {
        break missingId;
      }

      id = R.id.messageEmailInputLayout;
      TextInputLayout messageEmailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageEmailInputLayout == null) {
        break missingId;
      }

      // Trace: with messageName and messageNameInputLayout both absent but everything before them
      // present, six checks pass, id becomes R.id.messageName, and the break fires there, so
      // messageNameInputLayout is never looked up or reported.
      id = R.id.messageName;
      TextInputEditText messageName = ViewBindings.findChildViewById(rootView, id);
      if (messageName == null) {
        break missingId;
      }

      id = R.id.messageNameInputLayout;
      TextInputLayout messageNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageNameInputLayout == null) {
        break missingId;
      }

      id = R.id.messageSubject;
      TextInputEditText messageSubject = ViewBindings.findChildViewById(rootView, id);
      if (messageSubject == null) {
        break missingId;
      }

      id = R.id.messageSubjectInputLayout;
      TextInputLayout messageSubjectInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageSubjectInputLayout == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, as getRoot's return type assumes.
      return new FormBinding((ConstraintLayout) rootView, attachments, messageBody,
          messageBodyInputLayout, customFields, messageEmail, messageEmailInputLayout, messageName,
          messageNameInputLayout, messageSubject, messageSubjectInputLayout);
    }
    // Reached only by a break, so id always holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
