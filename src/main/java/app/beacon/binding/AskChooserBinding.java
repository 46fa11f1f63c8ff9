/*
 * Gives typed, null-checked access to the children of the ask-chooser layout. Its root is a
 * ConstraintLayout holding an agents view, a chat choice and an email choice (each made of a
 * LinearLayout, a CardView container, an image, a title and a description), a previous-messages
 * button, a title, a subtitle and two toolbar extension views. inflate builds the view tree from
 * the layout resource and passes its root to bind. bind finds each of the sixteen children by id
 * in a fixed order and calls the private constructor only once all are found; otherwise it throws,
 * naming the id it could not find. getRoot and getRootLayout then hand the root to the caller to
 * add or show.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.AgentsView;
import com.melvinia.beacon.ui.R;

/**
 * Implements the ViewBinding contract, so code that accepts any ViewBinding can call getRoot on
 * it; every child view is reached through the public final fields below.
 */
public final class AskChooserBinding implements ViewBinding {
    /**
     * Only bind calls this, and only after every lookup has returned a view. bind passes the same
     * ConstraintLayout as both rootLayout and root, so the private field, the public root field
     * and getRoot all refer to one view.
     */
    private AskChooserBinding(@NonNull final ConstraintLayout rootLayout,
                              @NonNull final AgentsView askAgents,
                              @NonNull final LinearLayout chooseChat,
                              @NonNull final CardView chooseChatContainer,
                              @NonNull final TextView chooseChatDescription,
                              @NonNull final ImageView chooseChatImage,
                              @NonNull final TextView chooseChatTitle,
                              @NonNull final LinearLayout chooseEmail,
                              @NonNull final CardView chooseEmailContainer,
                              @NonNull final TextView chooseEmailDescription,
                              @NonNull final ImageView chooseEmailImage,
                              @NonNull final TextView chooseEmailTitle,
                              @NonNull final Button previousMessagesButton,
                              @NonNull final TextView subTitle,
                              @NonNull final TextView title,
                              @NonNull final View toolBarExtension,
                              @NonNull final View toolBarExtensionBehindMessage,
                              @NonNull final ConstraintLayout root) {
        this.rootLayout = rootLayout;
        this.agents = askAgents;
        this.chatChooseChat = chooseChat;
        this.chatChooseChatContainer = chooseChatContainer;
        this.chooseChatDescription = chooseChatDescription;
        this.chooseChatImage = chooseChatImage;
        this.chooseChatTitle = chooseChatTitle;
        this.chooseEmail = chooseEmail;
        this.chooseEmailContainer = chooseEmailContainer;
        this.chooseEmailDescription = chooseEmailDescription;
        this.chooseEmailImage = chooseEmailImage;
        this.chooseEmailTitle = chooseEmailTitle;
        this.previousMessagesButton = previousMessagesButton;
        this.subTitle = subTitle;
        this.title = title;
        this.toolBarExtension = toolBarExtension;
        this.toolBarExtensionBehindMessage = toolBarExtensionBehindMessage;
        this.root = root;
    }

    /**
     * Kept private and exposed through getRootLayout, which getRoot also uses; it is the same
     * object as the public root field.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    /**
     * Field names do not all match their ids: agents holds homeAskAgents, and chatChooseChat and
     * chatChooseChatContainer hold homeAskChatChooseChat and homeAskChatChooseChatContainer; the
     * other fields follow their ids without the homeAsk prefix.
     */
    @NonNull
    public final AgentsView agents;
    @NonNull
    public final LinearLayout chatChooseChat;
    @NonNull
    public final CardView chatChooseChatContainer;
    @NonNull
    public final TextView chooseChatDescription;
    @NonNull
    public final ImageView chooseChatImage;
    @NonNull
    public final TextView chooseChatTitle;
    @NonNull
    public final LinearLayout chooseEmail;
    @NonNull
    public final CardView chooseEmailContainer;
    @NonNull
    public final TextView chooseEmailDescription;
    @NonNull
    public final ImageView chooseEmailImage;
    @NonNull
    public final TextView chooseEmailTitle;
    @NonNull
    public final Button previousMessagesButton;
    @NonNull
    public final TextView subTitle;
    @NonNull
    public final TextView title;
    /**
     * Both toolbar extension fields are typed only as View, so bind accepts a view of any class
     * under their ids.
     */
    @NonNull
    public final View toolBarExtension;
    @NonNull
    public final View toolBarExtensionBehindMessage;
    /**
     * Public alias of rootLayout; bind passes the same root view into both.
     */
    @NonNull
    public final ConstraintLayout root;

    /**
     * Creates a new view tree from the layout resource on each call and binds it; the caller owns
     * the returned binding and the views it holds.
     */
    @NonNull
    public static AskChooserBinding inflate(
        @NonNull final LayoutInflater inflater,
        final ViewGroup parent, final boolean attachToParent) {
        // Passing parent with attachToRoot set to false lets the inflater build the root's layout
        // params from parent without adding the view yet; the view is added on the next line only
        // when asked.
        final View view = inflater.inflate(R.layout.hs_beacon_view_ask_chooser, parent, false);
        // parent may be null only when attachToParent is false; with true and a null parent, the
        // addView call throws NullPointerException.
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Expects view to be the root of this layout, a ConstraintLayout, with all sixteen children
     * present. Each child is looked up by id below the root and cast to the type of its field. The
     * first missing id stops the search and leads to the exception at the end.
     */
    @NonNull
    public static AskChooserBinding bind(@NonNull View view) {
        // One holder reused for every lookup result before it is cast to the type of the matching
        // field.
        View viewv;
        // id is set before each lookup so that, when a lookup returns null, it still holds that id
        // for the error message. The order of lookups decides which id is reported: if
        // homeAskChooseEmail and homeAskTitle are both missing, the search stops at
        // homeAskChooseEmail and the message names it.
        int id = R.id.homeAskAgents;
        if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
            AgentsView askAgents;
            // If a view with this id exists but is of another class, the cast throws
            // ClassCastException rather than producing null, so the missing-view message is not
            // reached. The same applies to every typed cast below.
            if ((askAgents = (AgentsView) viewv) != null) {
                id = R.id.homeAskChatChooseChat;
                LinearLayout chooseChat;
                if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                    if ((chooseChat = (LinearLayout) viewv) != null) {
                        id = R.id.homeAskChatChooseChatContainer;
                        CardView chooseChatContainer;
                        if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                            if ((chooseChatContainer = (CardView) viewv) != null) {
                                id = R.id.homeAskChooseChatDescription;
                                TextView chooseChatDescription;
                                if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                    if ((chooseChatDescription = (TextView) viewv) != null) {
                                        id = R.id.homeAskChooseChatImage;
                                        ImageView chooseChatImage;
                                        if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                            if ((chooseChatImage = (ImageView) viewv) != null) {
                                                id = R.id.homeAskChooseChatTitle;
                                                TextView chooseChatTitle;
                                                if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                    if ((chooseChatTitle = (TextView) viewv) != null) {
                                                        id = R.id.homeAskChooseEmail;
                                                        LinearLayout chooseEmail;
                                                        if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                            if ((chooseEmail = (LinearLayout) viewv) != null) {
                                                                id = R.id.homeAskChooseEmailContainer;
                                                                CardView chooseEmailContainer;
                                                                if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                                    if ((chooseEmailContainer = (CardView) viewv) != null) {
                                                                        id = R.id.homeAskChooseEmailDescription;
                                                                        TextView chooseEmailDescription;
                                                                        if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                                            if ((chooseEmailDescription = (TextView) viewv) != null) {
                                                                                id = R.id.homeAskChooseEmailImage;
                                                                                ImageView chooseEmailImage;
                                                                                if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                                                    if ((chooseEmailImage = (ImageView) viewv) != null) {
                                                                                        id = R.id.homeAskChooseEmailTitle;
                                                                                        TextView chooseEmailTitle;
                                                                                        if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                                                            if ((chooseEmailTitle = (TextView) viewv) != null) {
                                                                                                id = R.id.homeAskPreviousMessagesButton;
                                                                                                Button previousMessagesButton;
                                                                                                if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                                                                    if ((previousMessagesButton = (Button) viewv) != null) {
                                                                                                        id = R.id.homeAskSubTitle;
                                                                                                        TextView subTitle;
                                                                                                        if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                                                                            if ((subTitle = (TextView) viewv) != null) {
                                                                                                                id = R.id.homeAskTitle;
                                                                                                                TextView title;
                                                                                                                if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                                                                                    if ((title = (TextView) viewv) != null) {
                                                                                                                        id = R.id.homeAskToolBarExtension;
                                                                                                                        View toolBarExtension;
                                                                                                                        if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                                                                                            // No cast is needed here, since the field is a plain
                                                                                                                            // View.
                                                                                                                            if ((toolBarExtension = viewv) != null) {
                                                                                                                                id = R.id.homeAskToolBarExtensionBehindMessage;
                                                                                                                                View toolBarExtensionBehindMessage;
                                                                                                                                if ((viewv = ViewBindings.findChildViewById(view, id)) != null) {
                                                                                                                                    if ((toolBarExtensionBehindMessage = viewv) != null) {
                                                                                                                                        // The root is cast to ConstraintLayout and passed
                                                                                                                                        // twice, as rootLayout and as root. If the layout's
                                                                                                                                        // root is of another class, this cast throws
                                                                                                                                        // ClassCastException.
                                                                                                                                        return new AskChooserBinding((ConstraintLayout) view,
                                                                                                                                            askAgents, chooseChat, chooseChatContainer, chooseChatDescription, chooseChatImage,
                                                                                                                                            chooseChatTitle, chooseEmail, chooseEmailContainer, chooseEmailDescription, chooseEmailImage,
                                                                                                                                            chooseEmailTitle, previousMessagesButton, subTitle, title, toolBarExtension, toolBarExtensionBehindMessage,
                                                                                                                                            (ConstraintLayout) view);
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null. id still holds the id tried last, and
        // getResourceName turns it into a full "package:type/entry" name. For example, a missing
        // homeAskSubTitle yields a message ending in the full resource name of homeAskSubTitle.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the same ConstraintLayout that bind received, through getRootLayout.
     */
    @NonNull
    @Override
    public View getRoot() {
        return this.getRootLayout();
    }
}
