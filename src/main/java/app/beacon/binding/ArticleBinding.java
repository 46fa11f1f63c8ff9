/*
 * Gives typed access to the card stack view of the article layout. The inflate overloads build the
 * view tree from the layout resource and pass its root to bind. bind looks up the required child
 * and fails with a named exception if it is absent; otherwise it wraps the root and the child in a
 * new binding.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.stack.CardStackRecyclerView;
import com.melvinia.beacon.ui.R;

public final class ArticleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final CardStackRecyclerView cardStackView;

  private ArticleBinding(@NonNull RelativeLayout rootLayout,
      @NonNull CardStackRecyclerView cardStackView) {
    this.rootLayout = rootLayout;
    this.cardStackView = cardStackView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ArticleBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the tree comes back detached, ready for a caller to add
    // later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent; attaching happens below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.hs_beacon_activity_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.articleCardStackView;
      CardStackRecyclerView cardStackView = ViewBindings.findChildViewById(rootView, id);
      if (cardStackView == null) {
        break missingId;
      }

      // The root must really be a RelativeLayout, or this cast throws ClassCastException.
      return new ArticleBinding((RelativeLayout) rootView, cardStackView);
    }
    // Reached only by a break, with id left at the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
