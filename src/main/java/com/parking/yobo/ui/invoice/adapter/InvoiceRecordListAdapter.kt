/*
 * Inflates an invoice record row for each item of the load-more base adapter; bindItemViewHolder
 * sets nothing, so every row shows its layout exactly as inflated.
 */
package com.parking.yobo.ui.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.holder.BaseViewHolder
import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter
import com.parking.yobo.R

/**
 * 开票记录列表
 */
class InvoiceRecordListAdapter(private val context: Context) : BaseRecyclerLoadMoreAdapter<String>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.invoice_recycler_item_record, parent, false))
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
    }
}
