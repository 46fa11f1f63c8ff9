/*
 * Binds the article details layout into one object, so callers reach each child through a typed
 * final field instead of repeated lookups. inflate builds the view from
 * R.layout.hs_beacon_article_details and hands the root to bind. bind finds eight required
 * children by id and stops at the first one that is absent. The constructor is private, so
 * instances come only from bind, either directly or through inflate. The root must be a
 * FrameLayout, since bind casts it and getLayout exposes it with that type.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView;
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView;
import com.melvinia.beacon.internal.presentation.ui.article.ArticleWebView;
import com.melvinia.beacon.internal.presentation.ui.article.rating.ArticleRatingView;
import com.melvinia.beacon.ui.R;

public final class ArticleDetailsBinding implements ViewBinding {
  /**
   * Held privately and exposed through getLayout and getRoot. Every field is set once in the
   * constructor and never reassigned.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView articleCardView;

  @NonNull
  public final FloatingActionButton articleClose;

  @NonNull
  public final LinearLayout articleContainer;

  @NonNull
  public final ErrorView articleErrorView;

  @NonNull
  public final BeaconLoadingView articleLoadingView;

  @NonNull
  public final TextView articleTitle;

  @NonNull
  public final ArticleWebView articleWebView;

  @NonNull
  public final ArticleRatingView ratingView;

  private ArticleDetailsBinding(@NonNull FrameLayout rootView, @NonNull CardView articleCardView,
      @NonNull FloatingActionButton articleClose, @NonNull LinearLayout articleContainer,
      @NonNull ErrorView articleErrorView, @NonNull BeaconLoadingView articleLoadingView,
      @NonNull TextView articleTitle, @NonNull ArticleWebView articleWebView,
      @NonNull ArticleRatingView ratingView) {
    this.rootView = rootView;
    this.articleCardView = articleCardView;
    this.articleClose = articleClose;
    this.articleContainer = articleContainer;
    this.articleErrorView = articleErrorView;
    this.articleLoadingView = articleLoadingView;
    this.articleTitle = articleTitle;
    this.articleWebView = articleWebView;
    this.ratingView = ratingView;
  }

  @NonNull
  public FrameLayout getLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getLayout();
  }

  @NonNull
  public static ArticleDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for it, but attachment is left
    // false here. addView below attaches the root only when attachToParent is set, so that case
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.hs_beacon_article_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the constructor call and falling
    // through to the throw. Reaching the return means all eight views were found.
    missingId: {
      id = R.id.articleCardView;
      CardView articleCardView = ViewBindings.findChildViewById(rootView, id);
      if (articleCardView == null) {
        break missingId;
      }

      id = R.id.articleClose;
      FloatingActionButton articleClose = ViewBindings.findChildViewById(rootView, id);
      if (articleClose == null) {
        break missingId;
      }

      id = R.id.articleContainer;
      LinearLayout articleContainer = ViewBindings.findChildViewById(rootView, id);
      if (articleContainer == null) {
        break missingId;
      }

      id = R.id.articleErrorView;
      ErrorView articleErrorView = ViewBindings.findChildViewById(rootView, id);
      if (articleErrorView == null) {
        break missingId;
      }

      id = R.id.articleLoadingView;
      BeaconLoadingView articleLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (articleLoadingView == null) {
        break missingId;
      }

      id = R.id.articleTitle;
      TextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.articleWebView;
      ArticleWebView articleWebView = ViewBindings.findChildViewById(rootView, id);
      if (articleWebView == null) {
        break missingId;
      }

      id = R.id.ratingView;
      ArticleRatingView ratingView = ViewBindings.findChildViewById(rootView, id);
      if (ratingView == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a FrameLayout fails here with
      // ClassCastException, after every child lookup has already succeeded.
      return new ArticleDetailsBinding((FrameLayout) rootView, articleCardView, articleClose,
          articleContainer, articleErrorView, articleLoadingView, articleTitle, articleWebView,
          ratingView);
    }
    // Example: if only articleTitle is absent, the first five lookups succeed and id still holds
    // R.id.articleTitle at the break, so its resource name is appended to the message. Views after
    // the first missing one are never checked, so only one id is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
