/*
 * Binds the views of the single-conversation screen into typed fields. inflate produces the tree
 * from the layout resource and hands it to bind. bind checks each required child in order and
 * either throws, naming the first absent id, or calls the private constructor with all of them.
 * The root must be a LinearLayout, because bind casts it to that type.
 */
package app.beacon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.BeaconDataView;
import com.melvinia.beacon.internal.presentation.common.widget.refreshlayout.DelegatedSwipeRefreshLayout;
import com.melvinia.beacon.ui.R;

public final class ConversationBinding implements ViewBinding {
  /**
   * Same object returned by getRoot and getRootLayout, stored with the LinearLayout type that bind
   * casts to.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A constraint Barrier is a layout helper rather than visible content, yet it is looked up and
   * null-checked like the other views. Removing it from the layout therefore makes bind throw.
   */
  @NonNull
  public final Barrier buttonsBarrier;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final BeaconDataView dataView;

  @NonNull
  public final Button openDraftReplyButton;

  @NonNull
  public final Button openReplyButton;

  @NonNull
  public final DelegatedSwipeRefreshLayout refreshLayout;

  @NonNull
  public final View scrollableContentShadow;

  /**
   * Declared and passed last, matching the order of the lookups in bind.
   */
  @NonNull
  public final TextView conversationTitle;

  private ConversationBinding(@NonNull LinearLayout rootView, @NonNull Barrier buttonsBarrier,
      @NonNull ImageView closeImage, @NonNull BeaconDataView dataView,
      @NonNull Button openDraftReplyButton, @NonNull Button openReplyButton,
      @NonNull DelegatedSwipeRefreshLayout refreshLayout, @NonNull View scrollableContentShadow,
      @NonNull TextView conversationTitle) {
    this.rootView = rootView;
    this.buttonsBarrier = buttonsBarrier;
    this.closeImage = closeImage;
    this.dataView = dataView;
    this.openDraftReplyButton = openDraftReplyButton;
    this.openReplyButton = openReplyButton;
    this.refreshLayout = refreshLayout;
    this.scrollableContentShadow = scrollableContentShadow;
    this.conversationTitle = conversationTitle;
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the root, not parent, comes back, with parent only
    // supplying layout params. If attachToParent is true and parent is null, the call fails at
    // addView.
    View root = inflater.inflate(R.layout.hs_beacon_activity_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.buttonsBarrier;
      Barrier buttonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBarrier == null) {
        break missingId;
      }

      // From here on each id carries a conversation prefix that the field names leave out, so
      // R.id.conversationCloseImage fills closeImage. When editing the layout, update the id
      // constant here; the field names can stay as they are.
      id = R.id.conversationCloseImage;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.conversationDataView;
      BeaconDataView dataView = ViewBindings.findChildViewById(rootView, id);
      if (dataView == null) {
        break missingId;
      }

      id = R.id.conversationOpenDraftReplyButton;
      Button openDraftReplyButton = ViewBindings.findChildViewById(rootView, id);
      if (openDraftReplyButton == null) {
        break missingId;
      }

      id = R.id.conversationOpenReplyButton;
      Button openReplyButton = ViewBindings.findChildViewById(rootView, id);
      if (openReplyButton == null) {
        break missingId;
      }

      id = R.id.conversationRefreshLayout;
      DelegatedSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.conversationScrollableContentShadow;
      View scrollableContentShadow = ViewBindings.findChildViewById(rootView, id);
      if (scrollableContentShadow == null) {
        break missingId;
      }

      id = R.id.conversationTitle;
      TextView conversationTitle = ViewBindings.findChildViewById(rootView, id);
      if (conversationTitle == null) {
        break missingId;
      }

      // The cast is the last check. A root that has every id but is not a LinearLayout fails here
      // with a ClassCastException.
      return new ConversationBinding((LinearLayout) rootView, buttonsBarrier, closeImage, dataView,
          openDraftReplyButton, openReplyButton, refreshLayout, scrollableContentShadow,
          conversationTitle);
    }
    // If conversationOpenReplyButton is absent, every check before it passes and id equals
    // R.id.conversationOpenReplyButton at the break. The message then ends in
    // id/conversationOpenReplyButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
