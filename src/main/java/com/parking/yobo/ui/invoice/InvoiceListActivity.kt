/*
 * Shows a list screen with pull-to-refresh. A toolbar action opens InvoiceRecordActivity, tabs are
 * built from a string array, and rows go into a RecyclerView. The pull-to-refresh base class gets
 * its layout through getPtrFrameLayout and reports pulls through onRefreshBegin.
 */
package com.parking.yobo.ui.invoice

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import com.parking.yobo.ui.invoice.adapter.InvoiceListAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.invoice_activity_list.*

class InvoiceListActivity : BaseDesignPullRefreshActivity() {

    private val titles: Array<String> by lazy { resources.getStringArray(R.array.invoice_tabs) }

    private val invoiceListAdapter: InvoiceListAdapter by lazy {
        InvoiceListAdapter(this)
    }


    override fun getLayoutId(): Int {
        return R.layout.invoice_activity_list
    }

    override fun initViews() {
        // mTvToolbarNext is nullable, so the action is set up only when that view exists.
        mTvToolbarNext?.apply {
            setText(R.string.invoice_list_next)
            visibility = View.VISIBLE
            setOnClickListener {
                // this@InvoiceListActivity is needed because inside apply, this is the TextView.
                val intent = Intent(this@InvoiceListActivity, InvoiceRecordActivity::class.java)
                startActivity(intent)
            }
        }

        // One tab per title, in array order. The tabs are not tied to a pager, and no selection
        // listener is set here.
        titles.forEach {
            tab_layout.addTab(tab_layout.newTab().setText(it))
        }

        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = invoiceListAdapter

        // Four rows are added, one per call.
        invoiceListAdapter.addItem("")
        invoiceListAdapter.addItem("")
        invoiceListAdapter.addItem("")
        invoiceListAdapter.addItem("")
    }

    // Returns the layout's pull-to-refresh view for the base class.
    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return ptr_layout
    }

    override fun onRefreshBegin(frame: PtrFrameLayout?) {

    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.invoice_list_title)
    }
}
