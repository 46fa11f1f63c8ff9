/*
 * Shows help articles in a list that ends with a "can't find an answer" footer, on top of
 * LoadMoreAdapter, which uses itemType and footerType to choose a holder and calls the matching
 * create method. Article rows show a document's title and preview or a link's title with an icon,
 * and pass the clicked article to itemClick. The footer's button calls footerClick and its texts
 * come from injected BeaconStrings.
 */
package app.articles.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.beacon.attachments.BeaconStrings
import app.beacon.binding.ArticleItemBinding
import app.beacon.binding.CantFindAnswerBinding
import app.di.BeaconKoinComponent
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.setDebouncedClickListener
import beacon.list.LoadMoreAdapter
import com.melvinia.beacon.internal.domain.model.ArticleDocUI
import com.melvinia.beacon.internal.domain.model.ArticleLinkUI
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.extensions.bindPreviewText
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

class ArticleAdapter(
    itemClick: (ArticleUI) -> Unit,
    private val footerClick: () -> Unit
) : LoadMoreAdapter<ArticleUI>(itemClick) {

    /**
     * The layout resource id also serves as the view type, so the inflation below uses the same
     * id.
     */
    override val itemType: Int
        get() = R.layout.hs_beacon_item_article

    override fun createItemViewHolder(parent: ViewGroup): ArticleViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView attaches the row itself, while passing
        // parent lets the layout params resolve.
        val view = inflater.inflate(itemType, parent, false)
        return ArticleViewHolder(view)
    }

    override val footerType: Int
        get() = R.layout.hs_beacon_item_article_cant_find

    override fun createFooterViewHolder(parent: ViewGroup): CantFindViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(footerType, parent, false)
        return CantFindViewHolder(view, footerClick)
    }

    class ArticleViewHolder(containerView: View) : ItemViewHolder<ArticleUI>(containerView) {

        private val binding = ArticleItemBinding.bind(containerView)

        /**
         * A document hides the link icon and hands its possibly null preview to bindPreviewText
         * for the body view.
         */
        private fun bindDocument(title: String, preview: String?) {
            binding.title.text = title
            binding.linkIcon.makeGone()
            bindPreviewText(preview, binding.body)
        }

        /**
         * A link shows no body, only its title with the icon.
         */
        private fun bindLinkTitle(title: String) {
            binding.title.text = title
            binding.linkIcon.makeVisible()
            binding.body.makeGone()
        }

        /**
         * Both branches set the icon's visibility because holders are recycled, so a row reused
         * from a link must not keep its icon. An item of any other type gets no text bound but
         * still gets a click listener.
         */
        override fun bind(
            item: ArticleUI,
            itemClick: (ArticleUI) -> Unit
        ) {
            if (item is ArticleDocUI) {
                bindDocument(item.title, item.preview)
            } else if (item is ArticleLinkUI) {
                bindLinkTitle(item.title)
            }
            // The listener is replaced on every bind so that it captures the item now shown, not
            // one from an earlier use of the holder.
            binding.container.setDebouncedClickListener {
                itemClick(item)
            }
        }
    }

    class CantFindViewHolder(
        view: View,
        footerClick: () -> Unit
    ) : FooterViewHolder(view), BeaconKoinComponent {
        private val binding = CantFindAnswerBinding.bind(view)
        /**
         * Resolved lazily through Koin on first use in bind.
         */
        private val strings by inject<BeaconStrings>()

        init {
            // Set once here because the footer click does not depend on any bound data.
            binding.button.setOnClickListener { footerClick() }
        }

        override fun bind() {
            binding.button.setText(strings.getGetInTouch())
            binding.text.setText(strings.getCantFindAnswerMessage())
        }
    }
}
