/*
 * Shows a full-width, content-high popup holding a list of history entries; the item of a tapped
 * row goes to block unchanged. Two private function classes supply the lazy adapter and the click
 * handler, and each keeps the window to reach its context or adapter.
 */
package com.parking.yobo.view

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.HistoryFilterAdapter

/**
 * A popup list of earlier entries; a tap hands the entry to block.
 */
class HistoryDataPopupWindow(val context: Context, block: (Any?) -> Unit) : PopupWindow(context) {

    /**
     * Declared before init, so the delegate exists when init first reads it; the adapter is then
     * built from the window's context.
     */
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

private class HistoryDataFilterAdapterProvider(private val owner: HistoryDataPopupWindow) : () -> HistoryFilterAdapter {
    override fun invoke(): HistoryFilterAdapter {
        return HistoryFilterAdapter(owner.context)
    }
}

private class HistoryDataPopupWindowItemClick(
        private val owner: HistoryDataPopupWindow, private val block: (Any?) -> Unit
) : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) {
        // The raw adapter position is used as the item index, and block receives the item typed
        // Any?.
        val item = owner.historyDataFilterAdapter.getItem(position)
        block.invoke(item)
    }
}
