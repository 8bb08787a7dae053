/*
 * Shows a pull-to-refresh list of records in a RecyclerView, opened from the list screen's toolbar
 * action. The base class takes the refresh layout from getPtrFrameLayout and calls onRefreshBegin
 * on a pull.
 */
package com.parking.yobo.ui.invoice

import androidx.recyclerview.widget.LinearLayoutManager
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import com.parking.yobo.ui.invoice.adapter.InvoiceRecordListAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.invoice_activity_record.*

class InvoiceRecordActivity: BaseDesignPullRefreshActivity() {

    private val invoiceRecordListAdapter: InvoiceRecordListAdapter by lazy {
        InvoiceRecordListAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.invoice_activity_record
    }

    override fun initViews() {
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = invoiceRecordListAdapter

        // Four rows are added, one per call.
        invoiceRecordListAdapter.addItem("")
        invoiceRecordListAdapter.addItem("")
        invoiceRecordListAdapter.addItem("")
        invoiceRecordListAdapter.addItem("")

    }

    // Returns the layout's pull-to-refresh view for the base class.
    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return ptr_layout
    }

    override fun onRefreshBegin(frame: PtrFrameLayout?) {

    }

    // Reuses the string of the list screen's toolbar action, so this title and that button always
    // read the same.
    override fun getToolbarTitle(): String {
        return resources.getString(R.string.invoice_list_next)
    }
}
