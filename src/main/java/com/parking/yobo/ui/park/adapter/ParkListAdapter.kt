/*
 * Shows the nearby parks with one extra leading row for the user's address, so positions are
 * offset by one against the base list. setSelfAddress only stores the text and does not notify, so
 * refresh is needed to rebind row 0.
 */
package com.parking.yobo.ui.park.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.BaseRecyclerAdapter
import app.holder.BaseViewHolder
import com.parking.yobo.R
import com.parking.yobo.ui.main.bean.MainParksNearbyMapData
import util.DistanceFormatter

/**
 * Nearby parks: row 0 shows the address passed to setSelfAddress, the parks follow from row 1.
 */
class ParkListAdapter(val context: Context) : BaseRecyclerAdapter<MainParksNearbyMapData, BaseViewHolder>() {

    private var selfAddress: String? = null

    fun setSelfAddress(address: String?) {
        selfAddress = address
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * One extra row for the address, which shows even when there are no parks.
     */
    override fun getItemCount(): Int = super.getItemCount() + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutId = if (viewType == 0) R.layout.park_recycler_item_list_address else R.layout.park_recycler_item_list
        return BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemView = holder.itemView
        if (position == 0) {
            itemView.findViewById<TextView>(R.id.tv_address).text = selfAddress
            return
        }
        // Position 1 reads item 0.
        val item = getItem(position - 1)
        itemView.findViewById<TextView>(R.id.tv_title).text = item.name
        // total_num falls back to an empty string when it is null. The distance is formatted by
        // DistanceFormatter for this context, and both go into main_near_card_hint.
        itemView.findViewById<TextView>(R.id.tv_hint).text = context.getString(R.string.main_near_card_hint,
                item.total_num ?: "", DistanceFormatter.INSTANCE.formatDistance(context, item.distance))
        itemView.findViewById<TextView>(R.id.tv_address).text = context.getString(R.string.main_near_card_address, item.address)
    }
}
