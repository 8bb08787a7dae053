/*
 * Inflates the invoice title row for each item on the InvoiceGenerateActivity screen, and sends
 * taps on a row's edit and delete icons straight back to that activity.
 */
package com.parking.yobo.ui.invoice.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import app.holder.BaseViewHolder
import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter
import com.parking.yobo.R
import com.parking.yobo.ui.invoice.InvoiceGenerateActivity

/**
 * 开票抬头列表；每行可编辑、删除
 */
class InvoiceGenerateAdapter(private val activity: InvoiceGenerateActivity) : BaseRecyclerLoadMoreAdapter<String>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(activity).inflate(R.layout.invoice_recycler_item_generate, parent, false))
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        // onEdit and onDel receive no position or item. Both listeners are set again on every
        // bind, so a recycled holder keeps only the latest pair.
        holder.itemView.findViewById<ImageView>(R.id.iv_edit).setOnClickListener { activity.onEdit() }
        holder.itemView.findViewById<ImageView>(R.id.iv_del).setOnClickListener { activity.onDel() }
    }
}
