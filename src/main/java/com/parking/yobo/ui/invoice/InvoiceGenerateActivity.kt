/*
 * Shows a list in a RecyclerView and opens a result screen on submit. The adapter is built with
 * this activity, and onEdit and onDel are public members. onEdit adds a CompanyFragment by tag.
 */
package com.parking.yobo.ui.invoice

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrovo.common.activity.BaseDesignActivity
import com.parking.yobo.R
import com.parking.yobo.ui.invoice.adapter.InvoiceGenerateAdapter
import com.parking.yobo.ui.invoice.fragment.CompanyFragment
import kotlinx.android.synthetic.main.invoice_activity_generate.*

class InvoiceGenerateActivity : BaseDesignActivity() {

    private val invoiceGenerateAdapter: InvoiceGenerateAdapter by lazy {
        InvoiceGenerateAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.invoice_activity_generate
    }

    override fun initViews() {
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = invoiceGenerateAdapter

        // Four rows are added, one per call.
        invoiceGenerateAdapter.addItem("")
        invoiceGenerateAdapter.addItem("")
        invoiceGenerateAdapter.addItem("")
        invoiceGenerateAdapter.addItem("")

        // Only opens the result screen; no list data goes into the intent.
        tv_submit.setOnClickListener {
            val intent = Intent(this, InvoiceGenerateResultActivity::class.java)
            startActivity(intent)
        }
    }

    // Uses the same title string as the list screen.
    override fun getToolbarTitle(): String {
        return resources.getString(R.string.invoice_list_title)
    }

    fun onEdit() {
        val fragmentManager = supportFragmentManager
        // 开启一个事务
        val transaction = fragmentManager.beginTransaction()
        val fragment = CompanyFragment.newInstance()
        // No container id is given, so the fragment is not placed in this layout. The tag
        // "company" lets it be looked up later, and each call adds another instance under that
        // same tag.
        transaction.add(fragment, "company")
        transaction.commit()
    }

    fun onDel() {

    }
}
