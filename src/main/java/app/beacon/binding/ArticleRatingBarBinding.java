/*
 * Gives typed access to the views of the article rating bar layout, including a nested binding for
 * an embedded feedback view. inflate creates the layout without attaching, adds it to the parent
 * on request and delegates to bind. bind resolves twelve children by id in declaration order and
 * builds the nested binding as soon as its container is found. It returns a binding only if every
 * lookup succeeds; otherwise it throws a NullPointerException naming the first missing id.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.melvinia.beacon.ui.R;

public final class ArticleRatingBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Space animationSpace;

  @NonNull
  public final ImageView btnNegativeRating;

  @NonNull
  public final ImageView btnPositiveRating;

  /**
   * Not a view but a FeedbackBinding built over the child with id escalationFeedbackThanks, so
   * that child's own views are reached through this field.
   */
  @NonNull
  public final FeedbackBinding escalationFeedbackThanks;

  @NonNull
  public final LottieAnimationView negativeLottieRatingAnimation;

  @NonNull
  public final LottieAnimationView positiveLottieRatingAnimation;

  @NonNull
  public final TextView ratingBarText;

  /**
   * Fields for snake_case ids such as rating_guideline_bottom are named in camelCase, while lookup
   * uses the id constants as they are.
   */
  @NonNull
  public final Guideline ratingGuidelineBottom;

  @NonNull
  public final Guideline ratingGuidelineEnd;

  @NonNull
  public final Guideline ratingGuidelineStart;

  /**
   * Held as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View ratingShadowTop;

  /**
   * A ConstraintLayout Group, which lets a set of referenced views be shown or hidden together.
   */
  @NonNull
  public final Group ratingViewContent;

  /**
   * Private; bind is the only path that constructs it, after all twelve lookups succeed.
   */
  private ArticleRatingBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull Space animationSpace, @NonNull ImageView btnNegativeRating,
      @NonNull ImageView btnPositiveRating, @NonNull FeedbackBinding escalationFeedbackThanks,
      @NonNull LottieAnimationView negativeLottieRatingAnimation,
      @NonNull LottieAnimationView positiveLottieRatingAnimation, @NonNull TextView ratingBarText,
      @NonNull Guideline ratingGuidelineBottom, @NonNull Guideline ratingGuidelineEnd,
      @NonNull Guideline ratingGuidelineStart, @NonNull View ratingShadowTop,
      @NonNull Group ratingViewContent) {
    this.rootView = rootView;
    this.animationSpace = animationSpace;
    this.btnNegativeRating = btnNegativeRating;
    this.btnPositiveRating = btnPositiveRating;
    this.escalationFeedbackThanks = escalationFeedbackThanks;
    this.negativeLottieRatingAnimation = negativeLottieRatingAnimation;
    this.positiveLottieRatingAnimation = positiveLottieRatingAnimation;
    this.ratingBarText = ratingBarText;
    this.ratingGuidelineBottom = ratingGuidelineBottom;
    this.ratingGuidelineEnd = ratingGuidelineEnd;
    this.ratingGuidelineStart = ratingGuidelineStart;
    this.ratingShadowTop = ratingShadowTop;
    this.ratingViewContent = ratingViewContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleRatingBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the returned view is the layout root, which bind
    // expects; a true flag then adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.hs_beacon_view_article_rating_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleRatingBarBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Labelled block: any missing view breaks out to the error path after it, with id still
    // holding the failing lookup.
    missingId: {
      id = R.id.animationSpace;
      Space animationSpace = ViewBindings.findChildViewById(rootView, id);
      if (animationSpace == null) {
        break missingId;
      }

      id = R.id.btnNegativeRating;
      ImageView btnNegativeRating = ViewBindings.findChildViewById(rootView, id);
      if (btnNegativeRating == null) {
        break missingId;
      }

      id = R.id.btnPositiveRating;
      ImageView btnPositiveRating = ViewBindings.findChildViewById(rootView, id);
      if (btnPositiveRating == null) {
        break missingId;
      }

      id = R.id.escalationFeedbackThanks;
      // Found as a plain View first, so a missing include is reported through the same error path
      // as the other views.
      View escalationFeedbackBinding = ViewBindings.findChildViewById(rootView, id);
      if (escalationFeedbackBinding == null) {
        break missingId;
      }
      // Any exception thrown by FeedbackBinding.bind propagates directly rather than through this
      // block's error path.
      FeedbackBinding escalationFeedbackThanks = FeedbackBinding.bind(escalationFeedbackBinding);

      id = R.id.negativeLottieRatingAnimation;
      LottieAnimationView negativeLottieRatingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (negativeLottieRatingAnimation == null) {
        break missingId;
      }

      id = R.id.positiveLottieRatingAnimation;
      LottieAnimationView positiveLottieRatingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (positiveLottieRatingAnimation == null) {
        break missingId;
      }

      id = R.id.ratingBarText;
      TextView ratingBarText = ViewBindings.findChildViewById(rootView, id);
      if (ratingBarText == null) {
        break missingId;
      }

      id = R.id.rating_guideline_bottom;
      Guideline ratingGuidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (ratingGuidelineBottom == null) {
        break missingId;
      }

      id = R.id.rating_guideline_end;
      Guideline ratingGuidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (ratingGuidelineEnd == null) {
        break missingId;
      }

      id = R.id.rating_guideline_start;
      Guideline ratingGuidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (ratingGuidelineStart == null) {
        break missingId;
      }

      id = R.id.ratingShadowTop;
      View ratingShadowTop = ViewBindings.findChildViewById(rootView, id);
      if (ratingShadowTop == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor below requires all twelve lookups to have returned
      // non-null.
      id = R.id.ratingViewContent;
      Group ratingViewContent = ViewBindings.findChildViewById(rootView, id);
      if (ratingViewContent == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout; any other root
      // throws ClassCastException here.
      return new ArticleRatingBarBinding((ConstraintLayout) rootView, animationSpace,
          btnNegativeRating, btnPositiveRating, escalationFeedbackThanks,
          negativeLottieRatingAnimation, positiveLottieRatingAnimation, ratingBarText,
          ratingGuidelineBottom, ratingGuidelineEnd, ratingGuidelineStart, ratingShadowTop,
          ratingViewContent);
    }
    // getResourceName gives the full package:type/entry name of the failed id, for example the
    // entry ratingBarText when that TextView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
