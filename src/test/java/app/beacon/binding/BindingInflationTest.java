/*
 * Inflates every view binding under the SDK theme and asserts that each root has at least one
 * child, so a binding whose layout fails to inflate or bind fails here. Bindings with an inflate
 * method are built through it. The two-argument form is the one ViewBinding generates for
 * merge-root layouts. Bind-only bindings are bound to layouts inflated by the layout helper.
 */
package app.beacon.binding;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;
import com.melvinia.beacon.ui.R;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each binding in the build finds every view it binds in its layout, under the SDK's theme: through
 * its own inflate, or (bind-only bindings) on the layout its user inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingInflationTest {

  /**
   * The SDK theme is applied so that layouts referring to theme attributes can resolve them during
   * inflation.
   */
  private final ContextThemeWrapper context =
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.hs_beacon_Theme_Beacon);
  private final LayoutInflater inflater = LayoutInflater.from(context);

  /**
   * Each call makes a new parent, so the two-argument inflates, which attach their views, never
   * share one.
   */
  private FrameLayout parent() {
    return new FrameLayout(context);
  }

  private View layout(int id) {
    // Passing the parent without attaching lets the root's layout params be generated from it
    // while leaving the view detached.
    return inflater.inflate(id, parent(), false);
  }

  @Test
  public void everyBindingFindsItsViews() {
    List<ViewBinding> bindings = Arrays.asList(
        ArticleRatingBarBinding.inflate(inflater, parent(), false),
        AttachmentItemBinding.inflate(inflater, parent(), false),
        AvatarBinding.inflate(inflater, parent()),
        ComposerBottomBarBinding.inflate(inflater, parent(), false),
        CustomFieldPopupBinding.inflate(inflater, parent()),
        CustomFieldSingleLineBinding.inflate(inflater, parent()),
        EmailPromptBinding.inflate(inflater, parent(), false),
        EndChatDialogBinding.inflate(inflater, parent(), false),
        EndedBinding.inflate(inflater, parent(), false),
        ErrorBinding.inflate(inflater, parent(), false),
        LoadingBinding.inflate(inflater, parent(), false),
        ArticleItemBinding.bind(layout(R.layout.hs_beacon_item_article)),
        AttachmentBinding.bind(layout(R.layout.hs_beacon_view_attachment)),
        CantFindAnswerBinding.bind(layout(R.layout.hs_beacon_item_article_cant_find)),
        ChatItemAttachmentBinding.bind(layout(R.layout.hs_beacon_chat_item_customer_attachment_generic)),
        ChatItemCustomerImageBinding.bind(layout(R.layout.hs_beacon_chat_item_customer_attachment_image)),
        ChatItemLineItemBinding.bind(layout(R.layout.hs_beacon_chat_item_line)),
        ChatItemTextBinding.bind(layout(R.layout.hs_beacon_chat_item_customer_message)),
        DividerBinding.bind(layout(R.layout.hs_beacon_item_conversation_show_more)),
        EscalationBinding.bind(layout(R.layout.hs_beacon_view_article_rating_bar_negative)),
        FeedbackBinding.bind(layout(R.layout.hs_beacon_view_feedback_thanks)),
        RatingConfirmationBinding.bind(layout(R.layout.hs_beacon_view_rating_confirmation)));
    for (ViewBinding binding : bindings) {
      // The binding's simple class name is the failure message. A merge-style binding's root is
      // the parent it was inflated into, so its count is of the merged views.
      assertTrue(binding.getClass().getSimpleName(), ((ViewGroup) binding.getRoot()).getChildCount() > 0);
    }
  }
}
