package com.parking.yobo.view

import app.adapter2.HistoryFilterAdapter

class HistoryDataFilterAdapterProvider(private val owner: HistoryDataPopupWindow) : () -> HistoryFilterAdapter {
    /**
     * Builds a new adapter on owner's context on each call, so invoke it only once per owner.
     */
    override fun invoke(): HistoryFilterAdapter {
        return HistoryFilterAdapter(owner.context)
    }
}
