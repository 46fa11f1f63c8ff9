/*
 * Wraps the chat screen layout so callers get typed references to its views instead of looking
 * each one up by id. The inflate overloads build the view tree from the chat layout resource and
 * pass it to bind. bind looks up every required child, throws with the resource name of the first
 * one that is absent, and only if all are found calls the private constructor. Control runs from
 * inflate to bind to the constructor. bind can also be called directly on a root inflated
 * elsewhere.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView;
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView;
import com.melvinia.beacon.internal.presentation.common.widget.EndedView;
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView;
import com.melvinia.beacon.internal.presentation.common.widget.chat.ChatComposerBottomBar;
import com.melvinia.beacon.ui.R;

public final class ChatActivityBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept as the concrete LinearLayout type because bind casts the root
   * to it. getRoot and getRootLayout both return this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView assignedAgent;

  @NonNull
  public final TextView assignedAgentName;

  @NonNull
  public final Space bottomAnchor;

  @NonNull
  public final Space bottomPadding;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final ImageView btnExit;

  @NonNull
  public final Button btnNoThanks;

  @NonNull
  public final ChatComposerBottomBar chatBottomBar;

  @NonNull
  public final EndedView chatEndedView;

  @NonNull
  public final RecyclerView chatHistoryRecycler;

  @NonNull
  public final ErrorView chatMessageErrorView;

  @NonNull
  public final MotionLayout chatMotionLayout;

  @NonNull
  public final AvatarView chatRatingAssignedAgent;

  @NonNull
  public final View chatRatingViewBackground;

  @NonNull
  public final CoordinatorLayout chatSnackCoordinator;

  @NonNull
  public final View draggableArea;

  @NonNull
  public final View feedbackDivider;

  @NonNull
  public final Guideline guidelineChatRatingBottom;

  @NonNull
  public final Guideline guidelineChatRatingEnd;

  @NonNull
  public final Guideline guidelineChatRatingStart;

  @NonNull
  public final ImageView handle;

  @NonNull
  public final AgentsView headerAvatars;

  @NonNull
  public final View headerCollapsibleSection;

  @NonNull
  public final ImageView headerCurvedSection;

  @NonNull
  public final LottieAnimationView negativeRating;

  @NonNull
  public final LottieAnimationView neutralRating;

  @NonNull
  public final LottieAnimationView positiveRating;

  /**
   * Unlike the other fields, this holds a nested binding built by RatingConfirmationBinding.bind
   * from the included view, so that section is reached through the nested binding rather than as a
   * raw View.
   */
  @NonNull
  public final RatingConfirmationBinding ratingConfirmationView;

  @NonNull
  public final TextView ratingFeedbackCharCount;

  @NonNull
  public final EditText ratingFeedbackEditMode;

  @NonNull
  public final TextView ratingFeedbackReadOnly;

  @NonNull
  public final TextView ratingViewTitle;

  @NonNull
  public final TextView subtitle1;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView toolbarHeader;

  @NonNull
  public final Space topSpacing;

  /**
   * Private, so bind is the only path that creates an instance. bind null-checks every view lookup
   * before it gets here, which is what makes the NonNull annotations on the view fields hold.
   */
  private ChatActivityBinding(@NonNull LinearLayout rootView, @NonNull AvatarView assignedAgent,
      @NonNull TextView assignedAgentName, @NonNull Space bottomAnchor, @NonNull Space bottomPadding,
      @NonNull ImageView btnBack, @NonNull Button btnDone, @NonNull ImageView btnExit,
      @NonNull Button btnNoThanks, @NonNull ChatComposerBottomBar chatBottomBar,
      @NonNull EndedView chatEndedView, @NonNull RecyclerView chatHistoryRecycler,
      @NonNull ErrorView chatMessageErrorView, @NonNull MotionLayout chatMotionLayout,
      @NonNull AvatarView chatRatingAssignedAgent, @NonNull View chatRatingViewBackground,
      @NonNull CoordinatorLayout chatSnackCoordinator, @NonNull View draggableArea,
      @NonNull View feedbackDivider, @NonNull Guideline guidelineChatRatingBottom,
      @NonNull Guideline guidelineChatRatingEnd, @NonNull Guideline guidelineChatRatingStart,
      @NonNull ImageView handle, @NonNull AgentsView headerAvatars,
      @NonNull View headerCollapsibleSection, @NonNull ImageView headerCurvedSection,
      @NonNull LottieAnimationView negativeRating, @NonNull LottieAnimationView neutralRating,
      @NonNull LottieAnimationView positiveRating,
      @NonNull RatingConfirmationBinding ratingConfirmationView,
      @NonNull TextView ratingFeedbackCharCount, @NonNull EditText ratingFeedbackEditMode,
      @NonNull TextView ratingFeedbackReadOnly, @NonNull TextView ratingViewTitle,
      @NonNull TextView subtitle1, @NonNull TextView title, @NonNull ImageView toolbarHeader,
      @NonNull Space topSpacing) {
    this.rootView = rootView;
    this.assignedAgent = assignedAgent;
    this.assignedAgentName = assignedAgentName;
    this.bottomAnchor = bottomAnchor;
    this.bottomPadding = bottomPadding;
    this.btnBack = btnBack;
    this.btnDone = btnDone;
    this.btnExit = btnExit;
    this.btnNoThanks = btnNoThanks;
    this.chatBottomBar = chatBottomBar;
    this.chatEndedView = chatEndedView;
    this.chatHistoryRecycler = chatHistoryRecycler;
    this.chatMessageErrorView = chatMessageErrorView;
    this.chatMotionLayout = chatMotionLayout;
    this.chatRatingAssignedAgent = chatRatingAssignedAgent;
    this.chatRatingViewBackground = chatRatingViewBackground;
    this.chatSnackCoordinator = chatSnackCoordinator;
    this.draggableArea = draggableArea;
    this.feedbackDivider = feedbackDivider;
    this.guidelineChatRatingBottom = guidelineChatRatingBottom;
    this.guidelineChatRatingEnd = guidelineChatRatingEnd;
    this.guidelineChatRatingStart = guidelineChatRatingStart;
    this.handle = handle;
    this.headerAvatars = headerAvatars;
    this.headerCollapsibleSection = headerCollapsibleSection;
    this.headerCurvedSection = headerCurvedSection;
    this.negativeRating = negativeRating;
    this.neutralRating = neutralRating;
    this.positiveRating = positiveRating;
    this.ratingConfirmationView = ratingConfirmationView;
    this.ratingFeedbackCharCount = ratingFeedbackCharCount;
    this.ratingFeedbackEditMode = ratingFeedbackEditMode;
    this.ratingFeedbackReadOnly = ratingFeedbackReadOnly;
    this.ratingViewTitle = ratingViewTitle;
    this.subtitle1 = subtitle1;
    this.title = title;
    this.toolbarHeader = toolbarHeader;
    this.topSpacing = topSpacing;
  }

  /**
   * Returns the same object as getRoot but typed as LinearLayout, so callers need no cast for
   * layout-specific methods.
   */
  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  /**
   * Satisfies the ViewBinding interface, whose contract only promises a View.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Form for when no parent is known: with a null parent the inflater generates no layout params
   * for the root, and nothing is attached.
   */
  @NonNull
  public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the chat layout and binds it. When attachToParent is true, parent must be non-null,
   * because this method calls parent.addView itself.
   */
  @NonNull
  public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching is requested, so the inflater returns the inflated root
    // rather than the parent and only uses parent to build the root's layout params. Attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.hs_beacon_activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a view is missing the exception is thrown after the
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Looks up each required child of an already inflated root and builds the binding. Any root
   * works, not only one from inflate, as long as it is a LinearLayout containing every id below.
   */
  @NonNull
  public static ChatActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // break missingId skips the return and continues after the block, and id still holds its last
    // assigned value. For example, if assignedAgent and assignedAgentName are found but
    // bottomAnchor is not, id is R.id.bottomAnchor at the break, and that is the id reported.
    missingId: {
      // The lookups run in this fixed order, so when several views are missing only the first in
      // this sequence is reported. Fixing that view can reveal the next missing one on the
      // following run.
      id = R.id.assignedAgent;
      // ViewBindings.findChildViewById searches beneath rootView rather than rootView itself, and
      // returns null when no descendant has the id. Each null check here relies on that.
      AvatarView assignedAgent = ViewBindings.findChildViewById(rootView, id);
      if (assignedAgent == null) {
        break missingId;
      }

      id = R.id.assignedAgentName;
      TextView assignedAgentName = ViewBindings.findChildViewById(rootView, id);
      if (assignedAgentName == null) {
        break missingId;
      }

      id = R.id.bottomAnchor;
      Space bottomAnchor = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnchor == null) {
        break missingId;
      }

      id = R.id.bottomPadding;
      Space bottomPadding = ViewBindings.findChildViewById(rootView, id);
      if (bottomPadding == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnExit;
      ImageView btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnNoThanks;
      Button btnNoThanks = ViewBindings.findChildViewById(rootView, id);
      if (btnNoThanks == null) {
        break missingId;
      }

      id = R.id.chatBottomBar;
      ChatComposerBottomBar chatBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (chatBottomBar == null) {
        break missingId;
      }

      id = R.id.chatEndedView;
      EndedView chatEndedView = ViewBindings.findChildViewById(rootView, id);
      if (chatEndedView == null) {
        break missingId;
      }

      id = R.id.chatHistoryRecycler;
      RecyclerView chatHistoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (chatHistoryRecycler == null) {
        break missingId;
      }

      id = R.id.chatMessageErrorView;
      ErrorView chatMessageErrorView = ViewBindings.findChildViewById(rootView, id);
      if (chatMessageErrorView == null) {
        break missingId;
      }

      id = R.id.chatMotionLayout;
      MotionLayout chatMotionLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatMotionLayout == null) {
        break missingId;
      }

      id = R.id.chatRatingAssignedAgent;
      AvatarView chatRatingAssignedAgent = ViewBindings.findChildViewById(rootView, id);
      if (chatRatingAssignedAgent == null) {
        break missingId;
      }

      id = R.id.chatRatingViewBackground;
      View chatRatingViewBackground = ViewBindings.findChildViewById(rootView, id);
      if (chatRatingViewBackground == null) {
        break missingId;
      }

      id = R.id.chatSnackCoordinator;
      CoordinatorLayout chatSnackCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (chatSnackCoordinator == null) {
        break missingId;
      }

      id = R.id.draggableArea;
      View draggableArea = ViewBindings.findChildViewById(rootView, id);
      if (draggableArea == null) {
        break missingId;
      }

      id = R.id.feedbackDivider;
      View feedbackDivider = ViewBindings.findChildViewById(rootView, id);
      if (feedbackDivider == null) {
        break missingId;
      }

      id = R.id.guidelineChatRatingBottom;
      Guideline guidelineChatRatingBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineChatRatingBottom == null) {
        break missingId;
      }

      id = R.id.guidelineChatRatingEnd;
      Guideline guidelineChatRatingEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineChatRatingEnd == null) {
        break missingId;
      }

      id = R.id.guidelineChatRatingStart;
      Guideline guidelineChatRatingStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineChatRatingStart == null) {
        break missingId;
      }

      id = R.id.handle;
      ImageView handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.headerAvatars;
      AgentsView headerAvatars = ViewBindings.findChildViewById(rootView, id);
      if (headerAvatars == null) {
        break missingId;
      }

      id = R.id.headerCollapsibleSection;
      View headerCollapsibleSection = ViewBindings.findChildViewById(rootView, id);
      if (headerCollapsibleSection == null) {
        break missingId;
      }

      id = R.id.headerCurvedSection;
      ImageView headerCurvedSection = ViewBindings.findChildViewById(rootView, id);
      if (headerCurvedSection == null) {
        break missingId;
      }

      id = R.id.negativeRating;
      LottieAnimationView negativeRating = ViewBindings.findChildViewById(rootView, id);
      if (negativeRating == null) {
        break missingId;
      }

      id = R.id.neutralRating;
      LottieAnimationView neutralRating = ViewBindings.findChildViewById(rootView, id);
      if (neutralRating == null) {
        break missingId;
      }

      id = R.id.positiveRating;
      LottieAnimationView positiveRating = ViewBindings.findChildViewById(rootView, id);
      if (positiveRating == null) {
        break missingId;
      }

      id = R.id.ratingConfirmationView;
      // The included rating confirmation section is fetched as a plain View because it is not
      // stored directly. It is only checked for presence and then wrapped below.
      View ratingConfirmationView = ViewBindings.findChildViewById(rootView, id);
      if (ratingConfirmationView == null) {
        break missingId;
      }
      // If this call throws, the exception leaves the method directly instead of going through the
      // missing-id report, and the lookups after it never run.
      RatingConfirmationBinding binding_ratingConfirmationView = RatingConfirmationBinding.bind(ratingConfirmationView);

      id = R.id.ratingFeedbackCharCount;
      TextView ratingFeedbackCharCount = ViewBindings.findChildViewById(rootView, id);
      if (ratingFeedbackCharCount == null) {
        break missingId;
      }

      id = R.id.ratingFeedbackEditMode;
      EditText ratingFeedbackEditMode = ViewBindings.findChildViewById(rootView, id);
      if (ratingFeedbackEditMode == null) {
        break missingId;
      }

      id = R.id.ratingFeedbackReadOnly;
      TextView ratingFeedbackReadOnly = ViewBindings.findChildViewById(rootView, id);
      if (ratingFeedbackReadOnly == null) {
        break missingId;
      }

      id = R.id.ratingViewTitle;
      TextView ratingViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (ratingViewTitle == null) {
        break missingId;
      }

      id = R.id.subtitle1;
      TextView subtitle1 = ViewBindings.findChildViewById(rootView, id);
      if (subtitle1 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbarHeader;
      ImageView toolbarHeader = ViewBindings.findChildViewById(rootView, id);
      if (toolbarHeader == null) {
        break missingId;
      }

      id = R.id.topSpacing;
      Space topSpacing = ViewBindings.findChildViewById(rootView, id);
      if (topSpacing == null) {
        break missingId;
      }

      // The root is cast here, after all lookups. A root of another type that still contains every
      // id gets through the checks and then fails with a ClassCastException.
      return new ChatActivityBinding((LinearLayout) rootView, assignedAgent, assignedAgentName,
          bottomAnchor, bottomPadding, btnBack, btnDone, btnExit, btnNoThanks, chatBottomBar,
          chatEndedView, chatHistoryRecycler, chatMessageErrorView, chatMotionLayout,
          chatRatingAssignedAgent, chatRatingViewBackground, chatSnackCoordinator, draggableArea,
          feedbackDivider, guidelineChatRatingBottom, guidelineChatRatingEnd,
          guidelineChatRatingStart, handle, headerAvatars, headerCollapsibleSection,
          headerCurvedSection, negativeRating, neutralRating, positiveRating,
          binding_ratingConfirmationView, ratingFeedbackCharCount, ratingFeedbackEditMode,
          ratingFeedbackReadOnly, ratingViewTitle, subtitle1, title, toolbarHeader, topSpacing);
    }
    // Converts the numeric id into its full resource name of the form package:id/entry, so in the
    // example above the message ends in id/bottomAnchor. The local variable may reuse the label's
    // name because Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break. Throwing instead of returning null means a layout edit that
    // drops or renames one of these ids fails at bind time, not later as a null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
