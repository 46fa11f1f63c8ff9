/*
 * Keeps a private list of items and shows them in a RecyclerView, with one extra last row that is
 * either a loading spinner or a footer. Callers append pages with addMoreItems and switch the
 * extra row with showLoadingMore, showFooter and hideLoadingMore. Each of these sets its flags
 * first and then notifies the adapter, because item count, last index and view type are all worked
 * out from those flags. Subclasses supply the item and footer view types and their view holders.
 */
package beacon.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.beacon.attachments.BeaconColors
import app.di.BeaconKoinComponent
import app.ui.extensions.tintProgressBar
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

/**
 * Adapter that contains its data source and handles loading in more data.
 *
 * Non-DiffUtil version of the `LoadMoreListAdapter`.
 */
abstract class LoadMoreAdapter<T>(
  private val itemClick: (T) -> Unit = {},
  private val isReversed: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), BeaconKoinComponent {

  val beaconColors: BeaconColors by inject()

  private val items = mutableListOf<T>()

  // Worked out from itemCount, so it moves with the flags: with 10 items and the loading row on,
  // it is 10.
  private val lastIndex: Int get() = itemCount - 1

  private var loadingMore: Boolean = false
  private var footerVisible: Boolean = false

  abstract val itemType: Int
  abstract fun createItemViewHolder(parent: ViewGroup): ItemViewHolder<T>
  abstract val footerType: Int
  abstract fun createFooterViewHolder(parent: ViewGroup): FooterViewHolder

  private fun getItem(position: Int) = items[position]

  private fun isLoadingMore(): Boolean = loadingMore

  // The flag is set before lastIndex is read, so the notified position is the new row: 10 items
  // give an insert at 10.
  fun showLoadingMore() {
    loadingMore = true
    notifyItemInserted(lastIndex)
  }

  fun showFooter() {
    footerVisible = true
    notifyItemInserted(lastIndex)
  }

  // lastIndex is read before the flags change, so it still points at the extra row. With a footer
  // that slot is updated in place; otherwise it is removed.
  fun hideLoadingMore(footer: Boolean) {
    val itemToHide = lastIndex
    if (footer) {
      footerVisible = true
      loadingMore = false
      notifyItemChanged(itemToHide)
    } else {
      loadingMore = false
      footerVisible = false
      notifyItemRemoved(itemToHide)
    }
  }

  fun addMoreItems(moreResults: List<T>) {
    val previousItemCount = items.size
    val previousLastIndex = previousItemCount - 1
    items.addAll(moreResults)

    // With zero or one previous items, the whole list is refreshed instead of getting a ranged
    // insert.
    if (previousLastIndex < 1) {
      notifyDataSetChanged()
    } else {
      // The new items go after the previous ones, before any loading or footer row.
      notifyItemRangeInserted(previousItemCount, moreResults.size)
    }
  }

  fun clearItems() {
    items.clear()
    footerVisible = false
    loadingMore = false
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return when (viewType) {
      itemType -> createItemViewHolder(parent)
      footerType -> createFooterViewHolder(parent)
      else -> LoadingViewHolder(
          inflater.inflate(R.layout.hs_beacon_item_list_loading_more, parent, false), beaconColors)
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val positionViewType = getItemViewType(position)
    when (positionViewType) {
      itemType -> (holder as ItemViewHolder<T>).bind(getItem(position), itemClick)
      footerType -> (holder as FooterViewHolder).bind()
      else -> (holder as LoadingViewHolder).bind()
    }
  }

  // The loading row uses its layout resource id as its view type and is checked before the footer.
  // A footerType of 0 keeps the footer row off. onCreateViewHolder sends any type other than
  // itemType or footerType to the loading holder.
  override fun getItemViewType(position: Int): Int {
    return when {
      isLoadingMore() && position == lastIndex -> R.layout.hs_beacon_item_list_loading_more
      footerVisible && position == lastIndex && footerType != 0 -> footerType
      else -> itemType
    }
  }

  // The loading row and the footer share the last position, so at most one extra row is counted
  override fun getItemCount(): Int = items.size +
      (if (isLoadingMore() || footerVisible) 1 else 0)

  abstract class ItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T, onClick: (T) -> Unit)
  }

  abstract class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind()
  }

  class LoadingViewHolder(
    view: View,
    private val beaconColors: BeaconColors
  ) : RecyclerView.ViewHolder(view) {
    private val progressBar: ProgressBar = view.findViewById(R.id.beacon_list_loading)

    fun bind() {
      progressBar.isIndeterminate = true
      progressBar.tintProgressBar(beaconColors)
    }
  }
}
