/*
 * Provides a fixed list of placeholder rows, each inflated from the skeleton loading layout, which
 * SkeletonLoadingHelper shows in place of the real adapter.
 */
package com.melvinia.beacon.internal.presentation.common.widget.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R

internal class SkeletonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The row count stays at ten whatever the list's height.
         */
        const val numberOfSkeletonItemsToFillPage = 10
    }

    class SkeletonVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.hs_beacon_item_list_skeleton_loading, parent, false)
        return SkeletonVH(view)
    }

    override fun getItemCount(): Int = numberOfSkeletonItemsToFillPage
    /**
     * The rows carry no data, so binding does nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
