/*
 * Shows a tabbed editing screen. Tab titles from a string-array resource feed a fragment-backed
 * pager adapter, and the TabLayout is bound to the ViewPager so tabs and pages stay in step.
 */
package com.parking.yobo.ui.invoice

import com.dorrovo.common.activity.BaseDesignActivity
import com.parking.yobo.R
import com.parking.yobo.ui.invoice.adapter.InvoiceEditTabAdapter
import kotlinx.android.synthetic.main.invoice_activity_edit.*

class InvoiceEditActivity : BaseDesignActivity() {

    // Lazy, so resources are read only when first used. Its size also sets the page count kept
    // alive.
    private val titles: Array<String> by lazy { resources.getStringArray(R.array.invoice_edit_tabs) }

    private val invoiceEditTabAdapter: InvoiceEditTabAdapter by lazy {
        InvoiceEditTabAdapter(titles, supportFragmentManager)
    }

    override fun getLayoutId(): Int {
        return R.layout.invoice_activity_edit
    }

    override fun initViews() {
        vp.adapter = invoiceEditTabAdapter
        // 关联TabLayout和ViewPager
        tab_layout.setupWithViewPager(vp)
        // With three titles the limit is 3, so no tab's page is torn down when swiping between
        // them.
        vp.offscreenPageLimit = titles.size
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.invoice_edit_title)
    }


}
