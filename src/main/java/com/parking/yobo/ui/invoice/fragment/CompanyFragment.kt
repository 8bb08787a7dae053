/*
 * Provides the invoice title form as a layout-only fragment: newInstance passes no arguments, and
 * initViews and releaseResources do nothing.
 */
package com.parking.yobo.ui.invoice.fragment

import android.view.View
import app.base.BaseFragment
import com.parking.yobo.R

/**
 * 抬头表单；放进 ViewPager 时是一页，不带容器添加时以对话框显示
 */
class CompanyFragment : BaseFragment() {

    companion object {
        fun newInstance() = CompanyFragment()
    }

    override fun getLayoutId(): Int = R.layout.invoice_fragment_company

    override fun initViews(view: View) {
    }

    override fun releaseResources() {
    }
}
