/*
 * Checks the balance record screen. It lists records of the type picked by INTENT_TYPE, newest
 * first, loading pages as the list scrolls. A separate test checks that the row adapter clears
 * stale amount text on a reused row. The first test uses the API to seed one settled recharge, one
 * pending withdrawal and twenty pending recharges before opening the screen. As a result the
 * recharge list needs two pages, while the withdrawal list has a single row.
 */
package com.parking.yobo.ui.balance

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.balance.adapter.BalanceRecordAdapter
import app.util.ApiClient
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.balance.bean.BalanceOrderBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BalanceRecordActivityTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    @Test
    fun listsTheRecordsOfOneTypeAPageAtATime() {
        val mediumId = openAccount()
        rechargeSettled(mediumId, 100)
        // Builds a request body for one amount. CARD is the bound card shared with the other
        // balance tests.
        val body = { amount: Int -> ApiClient.createBody(mapOf("amount" to "$amount", "medium_id" to mediumId, "bind_medium" to CARD)) }
        balanceApi.withdraw(body(30)).blockingFirst()
        // Twenty recharges plus the settled one make 21 recharge records, one more than a 20-item
        // page holds.
        repeat(20) { balanceApi.recharge(body(1)).blockingFirst() }

        val a = open(BalanceRecordActivity::class.java)
        assertEquals(a.getString(R.string.balance_recharge_toolbar_title), a.mTvToolbarTitle!!.text.toString())
        val rv = a.findViewById<RecyclerView>(R.id.rv_content)
        val adapter = rv.adapter as BalanceRecordAdapter
        // The first page fills 20 items. Scrolling to position 20 asks for the second page, which
        // adds only the remaining record.
        TestSupport.waitUntil { adapter.items.size == 20 }
        rv.smoothScrollToPosition(20)
        TestSupport.waitUntil {
            // Advancing the looper 100 ms per round lets the smooth scroll run and the next page
            // load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            adapter.items.size == 21
        }
        // newest first: the settled recharge comes last
        assertEquals("100元", a.row(R.id.rv_content, 20).text(R.id.tv_amount))
        assertEquals("成功", a.row(R.id.rv_content, 20).text(R.id.tv_title))

        // Opened without INTENT_TYPE the screen listed recharges; type 2 lists withdrawals.
        val w = open(BalanceRecordActivity::class.java, BalanceRecordActivity.INTENT_TYPE to 2)
        assertEquals(w.getString(R.string.balance_withdraw_toolbar_title), w.mTvToolbarTitle!!.text.toString())
        assertEquals("30元", w.row(R.id.rv_content, 0).text(R.id.tv_amount))
        // the withdrawal is still pending at the bank
        assertEquals("处理中", w.row(R.id.rv_content, 0).text(R.id.tv_title))
        // Exactly one row, so none of the recharges appear in the withdrawal list.
        assertEquals(1, (w.findViewById<RecyclerView>(R.id.rv_content).adapter as BalanceRecordAdapter).items.size)
    }

    @Test
    fun aRecordWithoutAmountClearsTheAmountOfARecycledRow() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = BalanceRecordAdapter(context)
        // Two records built from 1 and null: the first gets 1 as its fourth argument, the second
        // gets null there and 2 as its first argument.
        adapter.items.addAll(listOf(1, null).map { BalanceOrderBean.BalanceOrderData(it ?: 2, null, null, it, 1, 1, "成功", null, null) })
        val holder = adapter.createItemViewHolder(FrameLayout(context), 0)
        // Binding one holder to the record with an amount and then to the one without mimics a
        // recycled row; the amount must end empty rather than keep the earlier text.
        adapter.bindItemViewHolder(holder, 0)
        adapter.bindItemViewHolder(holder, 1)
        assertEquals("", holder.itemView.findViewById<TextView>(R.id.tv_amount).text.toString())
    }
}
