/*
 * Base class for chat rows. It gives subclasses one helper that spaces a row from the one above
 * and lets the caller style the first message of a run differently from a follow-on message by the
 * same author.
 */
package app.chat.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.pxToDp
import app.ui.extensions.setMargins

abstract class ChatViewHolder(view : View) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * The compact spacing goes between consecutive messages from one author, and the standard
         * spacing starts a new author's run.
         */
        private val standardSpacing = 16.pxToDp()
        private val compactSpacing = 6.pxToDp()
    }

    /**
     * The margin is set on every call so a recycled row doesn't keep the spacing from its old
     * position. A null callback is simply skipped.
     */
    fun setupViewDependingOnPreviousMessage(
        container: ViewGroup,
        isPreviousFromSameAuthor: Boolean,
        onSameAuthor: (() -> Unit)? = null,
        onDifferentAuthor: (() -> Unit)? = null
    ) {
        if (isPreviousFromSameAuthor) {
            container.setMargins(marginTop = compactSpacing)
            onSameAuthor?.invoke()
        } else {
            container.setMargins(marginTop = standardSpacing)
            onDifferentAuthor?.invoke()
        }
    }
}
