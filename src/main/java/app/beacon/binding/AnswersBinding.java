/*
 * Gives typed access to the views of the answers screen layout. inflate creates the layout
 * detached, adds it to the parent on request and passes the root to bind. bind looks up each
 * required child by id in a fixed order and builds the binding only when every lookup succeeds.
 * The first missing view ends the search and is named in a NullPointerException.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.melvinia.beacon.internal.presentation.common.widget.ClearableEditText;
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView;
import com.melvinia.beacon.ui.R;

public final class AnswersBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Bound to the view with id answersAppbarSearchContainer, whose name differs from this field's.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView articleRecycler;

  @NonNull
  public final ErrorView messageView;

  @NonNull
  public final ClearableEditText searchView;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private AnswersBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull RecyclerView articleRecycler, @NonNull ErrorView messageView,
      @NonNull ClearableEditText searchView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.articleRecycler = articleRecycler;
    this.messageView = messageView;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnswersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps inflate from attaching, so the return value is the layout's own root
    // rather than the parent; attaching happens separately below.
    View root = inflater.inflate(R.layout.hs_beacon_view_answers, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnswersBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each failed lookup breaks out of this block to the throw below; reaching the return means
    // all four views exist.
    missingId: {
      id = R.id.answersAppbarSearchContainer;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.answersArticleRecycler;
      RecyclerView articleRecycler = ViewBindings.findChildViewById(rootView, id);
      if (articleRecycler == null) {
        break missingId;
      }

      id = R.id.answersMessageView;
      ErrorView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.answersSearchView;
      ClearableEditText searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // The root must itself be a CoordinatorLayout, otherwise this cast throws
      // ClassCastException.
      return new AnswersBinding((CoordinatorLayout) rootView, appBar, articleRecycler, messageView,
          searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
