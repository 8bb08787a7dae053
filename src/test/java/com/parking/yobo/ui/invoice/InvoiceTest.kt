/*
 * Drives the invoice screens under Robolectric by building one activity, clicking a view, and
 * reading the next started intent from that activity's shadow to confirm which screen opened. The
 * test then builds that screen from the same intent and continues from there. Only the first test
 * starts the server and logs in, because it begins at the pay-record list and walks into the
 * invoice list, the invoice records and the generate screen. The other two tests build the
 * generate and edit screens directly. Their assertions depend on fixed tab titles and on a row
 * count of four.
 */
package com.parking.yobo.ui.invoice

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.invoice.fragment.CompanyFragment
import com.parking.yobo.ui.pay.PayRecordListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InvoiceTest {

    /**
     * Reads each tab's text in index order, so comparing the list also checks the order of the
     * tabs; the !! fails the test if any index below tabCount has no tab.
     */
    private fun tabTitles(activity: Activity) = activity.findViewById<TabLayout>(R.id.tab_layout)
        .let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }

    private fun row(activity: Activity, pos: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        // A view holder exists only once its row has been laid out, so the method polls for it
        // instead of asking once and getting null.
        TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Starts the activity the intent names, checking that it is [expected]. */
    private fun <T : Activity> follow(intent: Intent?, expected: Class<T>): T {
        // The !! turn a missing intent (nothing was started) into an immediate failure, and
        // comparing class names checks the target without resolving it.
        assertEquals(expected.name, intent!!.component!!.className)
        // Passing the caller's own intent means any extras it carried reach the new screen during
        // setup().
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    @Test
    fun payRecordsLeadToTheInvoiceListItsRecordsAndTheGenerateScreen() {
        // setup() runs create, start and resume at once, so the server and a session must exist
        // before the pay-record list is built.
        TestSupport.startServer()
        TestSupport.login()
        val records = Robolectric.buildActivity(PayRecordListActivity::class.java).setup().get()
        records.findViewById<TextView>(R.id.base_tv_toolbar_next).performClick()
        val list = follow(shadowOf(records).nextStartedActivity, InvoiceListActivity::class.java)
        assertEquals(listOf("停车缴费", "月卡缴费"), tabTitles(list))
        assertEquals(4, list.findViewById<RecyclerView>(R.id.rv_content).adapter!!.itemCount)

        val next = list.findViewById<TextView>(R.id.base_tv_toolbar_next)
        assertEquals("开票记录", next.text.toString())
        next.performClick()
        // The record screen is built from the intent started by the list's toolbar button, and its
        // four rows come from its own load.
        val record = follow(shadowOf(list).nextStartedActivity, InvoiceRecordActivity::class.java)
        assertEquals(4, record.findViewById<RecyclerView>(R.id.rv_content).adapter!!.itemCount)

        // Both the list and the record screen are still alive here; the invoice button is clicked
        // on a list row, so the next intent is read from the list's shadow.
        row(list, 0).findViewById<View>(R.id.tv_invoice).performClick()
        follow(shadowOf(list).nextStartedActivity, InvoiceGenerateActivity::class.java)
    }

    @Test
    fun generateEditsInTheCompanyDialogAndSubmitsToTheResult() {
        val generate = Robolectric.buildActivity(InvoiceGenerateActivity::class.java).setup().get()
        assertEquals(4, generate.findViewById<RecyclerView>(R.id.rv_content).adapter!!.itemCount)
        // The edit icon shows the CompanyFragment as a dialog under the tag company, and the wait
        // covers it being added after the click returns.
        row(generate, 0).findViewById<View>(R.id.iv_edit).performClick()
        TestSupport.waitUntil { generate.supportFragmentManager.findFragmentByTag("company") != null }
        val company = generate.supportFragmentManager.findFragmentByTag("company") as CompanyFragment
        assertTrue(company.dialog!!.isShowing)

        // Submit is clicked while the company dialog is still showing, and the result screen must
        // start anyway.
        generate.findViewById<View>(R.id.tv_submit).performClick()
        follow(shadowOf(generate).nextStartedActivity, InvoiceGenerateResultActivity::class.java)
    }

    @Test
    fun editShowsTheCompanyFormUnderEachTab() {
        val edit = Robolectric.buildActivity(InvoiceEditActivity::class.java).setup().get()
        assertEquals(listOf("企业单位", "个人/非企业单位"), tabTitles(edit))
        assertEquals(2, edit.findViewById<ViewPager>(R.id.vp).adapter!!.count)
        // Both pager pages are CompanyFragment instances; showsDialog being false on the first
        // shows the class is embedded as a page here, not shown as a dialog as on the generate
        // screen.
        val pages = edit.supportFragmentManager.fragments.filterIsInstance<CompanyFragment>()
        assertEquals(2, pages.size)
        assertFalse(pages[0].showsDialog)
    }
}
