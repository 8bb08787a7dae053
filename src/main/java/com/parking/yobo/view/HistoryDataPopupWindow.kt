package com.parking.yobo.view

import android.content.Context
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A popup list of earlier entries; a tap hands the entry to block.
 */
class HistoryDataPopupWindow(val context: Context, block: (Any?) -> Unit) : PopupWindow(context) {

    val historyDataFilterAdapter by lazy(HistoryDataFilterAdapterProvider(this))

    init {
        historyDataFilterAdapter.setOnItemClickListener(HistoryDataPopupWindowItemClick(this, block))
        contentView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = historyDataFilterAdapter
        }
        width = LayoutParams.MATCH_PARENT
        height = LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
    }
}
