/*
 * Shows the preview of an unfurled link. The title and description views are looked up once when
 * the holder is built, and each bind sets their text and passes the root container to the shared
 * layout setup.
 */
package app.chat.ui

import android.view.View
import android.widget.TextView
import android.view.ViewGroup
import app.chat.events.ChatUnfurledMediaUi
import com.melvinia.beacon.ui.R

internal class UnfurledLinkViewHolder(view: View) : ChatViewHolder(view) {
    /**
     * If the layout lacks this id, findViewById returns null, and assigning it to a non-null
     * TextView throws when the holder is constructed.
     */
    private val titleView: TextView = view.findViewById(R.id.chatItemUnfurledTitle)
    private val descriptionView: TextView = view.findViewById(R.id.chatItemUnfurledDescription)
    private val rootContainer: ViewGroup = view.findViewById(R.id.chatItemRootContainer)

    fun bindEvent(event: ChatUnfurledMediaUi) {
        titleView.text = event.title
        descriptionView.text = event.description
        setupViewDependingOnPreviousMessage(
            rootContainer,
            event.isPreviousFromSameAuthor
        )
    }
}
