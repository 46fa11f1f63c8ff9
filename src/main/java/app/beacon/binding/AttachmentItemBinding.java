/*
 * Binds one attachment row: a ConstraintLayout root with a file name, a divider, a file size, an
 * icon and a delete control. inflate creates the row from its layout and hands the root to bind.
 * bind looks up the five children by id, builds the binding only when all are found, and otherwise
 * throws with the id that failed.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class AttachmentItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    /**
     * Fields take shorter names than their ids: divider is attachmentItemDivider, fileSize is
     * attachmentItemFileSize, icon is attachmentItemIcon, and deleteButton is
     * attachmentsItemDelete, a FrameLayout and not a button view.
     */
    @NonNull
    public final AppCompatTextView fileName;
    @NonNull
    public final View divider;
    @NonNull
    public final AppCompatTextView fileSize;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final FrameLayout deleteButton;

    private AttachmentItemBinding(@NonNull final ConstraintLayout rootLayout,
                                  @NonNull final AppCompatTextView fileName,
                                  @NonNull final View attachmentItemDivider,
                                  @NonNull final AppCompatTextView fileSize,
                                  @NonNull final ImageView icon,
                                  @NonNull final FrameLayout attachmentsItemDelete) {
        this.rootLayout = rootLayout;
        this.fileName = fileName;
        this.divider = attachmentItemDivider;
        this.fileSize = fileSize;
        this.icon = icon;
        this.deleteButton = attachmentsItemDelete;
    }

    /**
     * parentOrNull may be null only when attachToParent is false. Inflation never attaches by
     * itself; the row is added to the parent in a separate step, and only when requested.
     */
    @NonNull
    public static AttachmentItemBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                                final ViewGroup parentOrNull,
                                                final boolean attachToParent) {
        final View view = layoutInflater.inflate(R.layout.hs_beacon_view_attachment_item, parentOrNull, false);
        if (attachToParent) parentOrNull.addView(view);
        return bind(view);
    }

    @NonNull
    public static AttachmentItemBinding bind(@NonNull View view) {
        int id = R.id.attachmentFileName;
        AppCompatTextView attachmentFileName;
        // This lookup takes its type from the generic return of findChildViewById, with no
        // explicit cast. A view of another class under this id makes the assignment throw
        // ClassCastException.
        if ((attachmentFileName = ViewBindings.findChildViewById(view, id)) != null) {
            View viewv;
            // The id is assigned inside the call's arguments, before the lookup runs, so a null
            // result leaves id naming the view just sought. The same pattern is used for each
            // lookup below.
            if ((viewv = ViewBindings.findChildViewById(view, id = R.id.attachmentItemDivider)) != null) {
                View attachmentItemDivider;
                if ((attachmentItemDivider = viewv) != null) {
                    AppCompatTextView attachmentItemFileSize;
                    if ((viewv = ViewBindings.findChildViewById(view, id = R.id.attachmentItemFileSize)) != null) {
                        if ((attachmentItemFileSize = (AppCompatTextView) viewv) != null) {
                            ImageView attachmentItemIcon;
                            if ((viewv = ViewBindings.findChildViewById(view, id = R.id.attachmentItemIcon)) != null) {
                                if ((attachmentItemIcon = (ImageView) viewv) != null) {
                                    FrameLayout attachmentsItemDelete;
                                    if ((attachmentsItemDelete = (FrameLayout) ViewBindings.findChildViewById(view, id = R.id.attachmentsItemDelete)) != null) {
                                        // The root is cast to ConstraintLayout; a layout with a
                                        // root of another class makes this throw
                                        // ClassCastException.
                                        return new AttachmentItemBinding((ConstraintLayout) view, attachmentFileName,
                                            attachmentItemDivider, attachmentItemFileSize, attachmentItemIcon, attachmentsItemDelete);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Names the first missing child in lookup order: file name, divider, file size, icon, then
        // delete.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the root ConstraintLayout, the same view that bind received.
     */
    @NonNull @Override public final View getRoot() {return this.getRootLayout();}
}
