/*
 * Shows the invoice submit result from a fixed layout; initViews wires nothing, and the toolbar
 * title comes from the invoice_list_title string.
 */
package com.parking.yobo.ui.invoice

import com.dorrovo.common.activity.BaseDesignActivity
import com.parking.yobo.R

/**
 * 开票提交结果
 */
class InvoiceGenerateResultActivity : BaseDesignActivity() {

    override fun getLayoutId(): Int = R.layout.invoice_activity_generate_result

    override fun initViews() {
    }

    override fun getToolbarTitle(): String = resources.getString(R.string.invoice_list_title)
}
