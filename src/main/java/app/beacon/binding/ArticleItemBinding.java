/*
 * Holds typed references to a card row's title, body, link icon and inner container, so callers
 * can fill an article item without repeated view lookups. Instances come only from bind, which
 * takes an already inflated view whose root must be a CardView. Each required child is looked up
 * by id in a fixed order, and the first one absent stops binding with an exception naming that id.
 */
package app.beacon.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.ui.R;

public final class ArticleItemBinding implements ViewBinding {
  @NonNull
  private final CardView root;

  @NonNull
  public final TextView body;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView linkIcon;

  @NonNull
  public final TextView title;

  private ArticleItemBinding(@NonNull CardView root, @NonNull TextView body,
      @NonNull ConstraintLayout container, @NonNull ImageView linkIcon, @NonNull TextView title) {
    this.root = root;
    this.body = body;
    this.container = container;
    this.linkIcon = linkIcon;
    this.title = title;
  }

  @NonNull
  public CardView getRootLayout() {
    return root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static ArticleItemBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; when a lookup fails, the break leaves it set to that id so the
    // error below can name it.
    int id;
    missingId: {
      id = R.id.articleBody;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.articleContainer;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.articleLinkIcon;
      ImageView linkIcon = ViewBindings.findChildViewById(rootView, id);
      if (linkIcon == null) {
        break missingId;
      }

      id = R.id.articleTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a CardView, even when every child
      // was found.
      return new ArticleItemBinding((CardView) rootView, body, container, linkIcon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
