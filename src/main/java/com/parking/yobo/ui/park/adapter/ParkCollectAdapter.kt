package com.parking.yobo.ui.park.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.holder.BaseViewHolder
import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter
import com.parking.yobo.R

/**
 * Favourite parks; the screen fills no rows yet, so only the load-more footer shows.
 */
class ParkCollectAdapter(val context: Context) : BaseRecyclerLoadMoreAdapter<String>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.park_recycler_item_collect, parent, false))

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
    }
}
