/*
 * Feeds a FragmentPagerAdapter one page per title: getCount and getPageTitle read titles, and
 * getItem returns a new CompanyFragment whatever the position, so every tab holds the same form.
 */
package com.parking.yobo.ui.invoice.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.parking.yobo.ui.invoice.fragment.CompanyFragment

/**
 * 发票抬头编辑页，每个标签一页抬头表单
 */
class InvoiceEditTabAdapter(private val titles: Array<String>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment = CompanyFragment.newInstance()

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
