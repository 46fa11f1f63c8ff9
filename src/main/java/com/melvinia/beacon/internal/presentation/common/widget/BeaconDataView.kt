/*
 * Wraps a RecyclerView with a loading view and an ErrorView that serves both the empty and the
 * failure case. Every show method goes through show, which keeps exactly one of the three visible.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.beacon.binding.DataViewBinding
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.viewmodel.ViewState

/**
 * A list with its loading, empty and error states; one of them shows at a time.
 */
internal class BeaconDataView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

  private val binding = DataViewBinding.inflate(LayoutInflater.from(context), this)

  val recyclerView: RecyclerView
    get() = binding.recyclerView

  init {
    // A layout manager already set by the inflated layout is kept; otherwise a vertical
    // LinearLayoutManager is used.
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(context)
  }

  fun bindAdapter(adapter: RecyclerView.Adapter<*>) {
    recyclerView.adapter = adapter
  }

  /** True while the list is shown and can still scroll towards its top. */
  fun canScroll(): Boolean = recyclerView.visibility == VISIBLE && recyclerView.canScrollVertically(-1)

  fun showLoading() = show(binding.loadingView)

  fun showList() = show(recyclerView)

  fun showEmpty(title: String, message: String) {
    // The empty and error states share the ErrorView and are told apart by the ErrorType given.
    binding.errorView.setErrorType(ErrorView.ErrorType.NoResults(title, message))
    show(binding.errorView)
  }

  fun showError(state: ViewState.Failure, retry: () -> Unit) {
    // The retry lambda becomes the action of the error view's button.
    binding.errorView.setErrorType(
      ErrorView.ErrorType.BeaconViewStateError(state.error, ErrorView.ErrorAction(onButtonClick = retry))
    )
    show(binding.errorView)
  }

  private fun show(view: android.view.View) {
    // The container itself is made visible too, in case it was hidden.
    makeVisible()
    listOf(recyclerView, binding.loadingView, binding.errorView).forEach {
      if (it == view) it.makeVisible() else it.makeGone()
    }
  }
}
