/*
 * Binds the full screen image layout: an app bar with a toolbar, two attachment image views (one
 * of them a PhotoView), and a progress bar. inflate creates the view from
 * R.layout.hs_beacon_activity_full_screen_image and passes it to bind. bind requires all five
 * children and a RelativeLayout root before building the binding.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.melvinia.beacon.ui.R;

import external.com.github.chrisbanes.photoview.PhotoView;

public final class FullScreenImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under the id appBarLayout, not appBar, so an error for it names appBarLayout.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView attachmentGif;

  @NonNull
  public final PhotoView attachmentImage;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final Toolbar toolbar;

  private FullScreenImageBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageView attachmentGif, @NonNull PhotoView attachmentImage,
      @NonNull ProgressBar loadingIndicator, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.attachmentGif = attachmentGif;
    this.attachmentImage = attachmentImage;
    this.loadingIndicator = loadingIndicator;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getLayout();
  }

  @NonNull
  public static FullScreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root stands alone
    // until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullScreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is false in the inflater call even when attaching, so the inflater returns the
    // layout's own root. addView attaches it afterwards only if asked.
    View root = inflater.inflate(R.layout.hs_beacon_activity_full_screen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenImageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.attachmentGif;
      ImageView attachmentGif = ViewBindings.findChildViewById(rootView, id);
      if (attachmentGif == null) {
        break missingId;
      }

      id = R.id.attachmentImage;
      PhotoView attachmentImage = ViewBindings.findChildViewById(rootView, id);
      if (attachmentImage == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast happens after all five lookups. A root of another type throws ClassCastException
      // instead of the missing-view error.
      return new FullScreenImageBinding((RelativeLayout) rootView, appBar, attachmentGif,
          attachmentImage, loadingIndicator, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
