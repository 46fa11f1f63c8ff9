/*
 * Shows a DiffUtil-backed list of items in a RecyclerView, followed by an optional loading row and
 * an optional footer row. New items are appended by submitting a copied list, so ListAdapter
 * computes the list diff. The extra rows are driven by two flags and explicit notify calls. The
 * view types of the extra rows are their layout ids, while subclasses choose item types through
 * getItemType and build item holders in createItemViewHolder.
 */
package beacon.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.beacon.attachments.BeaconColors
import app.di.BeaconKoinComponent
import app.ui.extensions.tintProgressBar
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

/**
 * Adapter that contains its data source and handles loading in more data.
 */
abstract class LoadMoreListAdapter<T>(
  diffCallback: DiffUtil.ItemCallback<T>,
  private val itemClick: (T) -> Unit = {}
) : ListAdapter<T, RecyclerView.ViewHolder>(diffCallback), BeaconKoinComponent {

  private val beaconColors: BeaconColors by inject()

  private var loadingMore: Boolean = false
  private var footerVisible: Boolean = false

  abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T>

  // Default item view type. Subclass item types must not equal footerLayoutId or loadingLayoutId,
  // or onCreateViewHolder and onBindViewHolder route them to those rows.
  open fun getItemType(position: Int): Int = -200

  // -100 means no footer layout is set. The footer row is only shown and inflated when a subclass
  // overrides this with a real layout.
  open val footerLayoutId: Int
    get() = -100

  open val loadingLayoutId: Int
    get() = R.layout.hs_beacon_item_list_loading_more

  private val lastIndex: Int
    get() = itemCount - 1

  // The flag is set before lastIndex is read, so the notified position is the newly added last
  // row.
  fun showLoadingMore() {
    loadingMore = true
    notifyItemInserted(lastIndex)
  }

  // The index is read before the flags change. A footer reuses the last slot, so the change is
  // announced as an update rather than a removal. Without a footer layout the slot is removed.
  fun hideLoadingMore(footer: Boolean = false) {
    val itemToHide = lastIndex
    if (footer && footerLayoutId != -100) {
      footerVisible = true
      loadingMore = false
      notifyItemChanged(itemToHide)
    } else {
      footerVisible = false
      loadingMore = false
      notifyItemRemoved(itemToHide)
    }
  }

  fun getCurrentItems(): List<T> = currentList

  // Bounds are checked against the items only, so the loading and footer positions give null: with
  // 5 items, position 5 gives null.
  fun getItemOrNull(position: Int): T? {
    return if (position < 0 || position >= currentList.size) {
      null
    } else {
      currentList[position]
    }
  }

  fun addMoreItems(moreResults: List<T>) {
    // currentList is read-only, so a copy is extended and submitted as a new list.
    val newItems = currentList.toMutableList()
    newItems.addAll(moreResults)
    submitList(newItems)
  }

  open fun clearItems() {
    submitList(null)
    footerVisible = false
    loadingMore = false
  }

  open fun createFooterViewHolder(parent: ViewGroup): FooterViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val view = inflater.inflate(footerLayoutId, parent, false)
    return FooterViewHolder(view)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return when (viewType) {
      footerLayoutId -> createFooterViewHolder(parent)
      loadingLayoutId -> LoadingViewHolder(inflater.inflate(
          viewType, parent, false), beaconColors)

      else -> {
        createItemViewHolder(parent, viewType)
      }
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val positionViewType = getItemViewType(position)
    when (positionViewType) {
      footerLayoutId -> (holder as FooterViewHolder).bind()
      loadingLayoutId -> {
        (holder as LoadingViewHolder).bind()
      }
      else -> {
        @Suppress("UNCHECKED_CAST")
        (holder as ItemViewHolder<T>).bind(getItem(position), itemClick)
      }
    }
  }

  override fun getItemViewType(position: Int): Int {
    return when {
      // Both extra rows are tested against the last position only, and the loading row is checked
      // first.
      loadingMore && position == lastIndex -> loadingLayoutId
      footerVisible && position == lastIndex && footerLayoutId != -100 -> {
        footerLayoutId
      }
      else -> getItemType(position)
    }
  }

  // Each flag adds one row: 8 items with the loading row on give 9.
  override fun getItemCount(): Int = currentList.size +
      ((if (loadingMore) 1 else 0) + (if (footerVisible) 1 else 0))

  abstract class ItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T, onClick: (T) -> Unit)
  }

  open class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun bind() {
    }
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
