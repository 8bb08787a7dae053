/*
 * Inflates one order row per item from the load-more base adapter, and starts
 * InvoiceGenerateActivity from the adapter's context when a row's invoice text is tapped.
 */
package com.parking.yobo.ui.invoice.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.holder.BaseViewHolder
import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter
import com.parking.yobo.R
import com.parking.yobo.ui.invoice.InvoiceGenerateActivity

/**
 * 可开票订单列表；开发票进入开票页
 */
class InvoiceListAdapter(private val context: Context) : BaseRecyclerLoadMoreAdapter<String>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.invoice_recycler_item_list, parent, false))
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        // The intent carries no extras and the position is not read, so every row opens the same
        // screen in the same state.
        holder.itemView.findViewById<TextView>(R.id.tv_invoice).setOnClickListener {
            context.startActivity(Intent(context, InvoiceGenerateActivity::class.java))
        }
    }
}
