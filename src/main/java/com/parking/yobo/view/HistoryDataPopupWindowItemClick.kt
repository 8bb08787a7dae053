package com.parking.yobo.view

import android.view.View

class HistoryDataPopupWindowItemClick(
        private val owner: HistoryDataPopupWindow, private val block: (Any?) -> Unit
) : (View, Int) -> Unit {
    /**
     * Looks up the item at the clicked position in owner's filter adapter and passes it, possibly
     * null, to block.
     */
    override fun invoke(view: View, position: Int) {
        val item = owner.historyDataFilterAdapter.getItem(position)
        block.invoke(item)
    }
}
