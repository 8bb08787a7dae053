/*
 * Tests the coupon list screen in two modes. Plain browsing shows one tab per coupon type. When a
 * payment's intent extras are given, only coupons usable for that park, stay and amount show, and
 * the tapped one is returned. receiveAll seeds the same five coupons through the API, and open
 * starts the screen with optional extras. rows reads the bound rows as name to park text, after a
 * layout tall enough to bind them all. Further tests cover the empty view and its return in a
 * rebuilt view, an answer that arrives after the screen is destroyed, and the logo on a reused
 * row.
 */
package com.parking.yobo.ui.coupon

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.CouponApi
import app.util.ApiClient
import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.TestSupport.waitUntil
import com.parking.yobo.ui.coupon.bean.CouponListBean
import com.parking.yobo.ui.coupon.fragment.CouponListFragment
import coupon.park.adapter.CouponParkAdapter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CouponListTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.login()
    }

    /** Receives the seed's coupons as a scanned QR code would. */
    private fun receiveAll() {
        val api = ApiClient.create(CouponApi::class.java)
        // Three codes go through getCoupon and two through receiveStaticCoupon, five coupons in
        // all.
        listOf("PARK5", "FREE1001", "HOUR2").forEach { api.getCoupon(it).blockingFirst() }
        listOf("SPRING10", "CARD50").forEach { api.receiveStaticCoupon(it).blockingFirst() }
    }

    private fun open(extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(CouponListActivity::class.java,
        Intent(app, CouponListActivity::class.java).apply(extras)).setup().get()

    /** The coupon rows once loaded (the end row left out), as name to park text. */
    private fun CouponListActivity.rows(): Map<String, String> {
        // The list may not exist yet while the fragment loads, so every lookup allows null.
        waitUntil { (findViewById<RecyclerView?>(R.id.rv_content)?.adapter?.itemCount ?: 0) > 0 }
        val list = findViewById<RecyclerView>(R.id.rv_content)
        // A fixed 1080 by 5000 layout binds every row without scrolling, so each position has a
        // holder.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        // Rows without tv_name, such as the end row, are dropped. The park text is read from the
        // name's parent, and rows with the same name would merge into one map entry.
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name) }
            .associate { it.text.toString() to (it.parent as View).findViewById<TextView>(R.id.tv_park).text.toString() }
    }

    /** K1: one tab per coupon type, park names filled in from list-by-ids. */
    @Test
    fun listsMyCouponsByType() {
        receiveAll()
        val activity = open()
        // Two tabs, in this order.
        assertEquals(listOf("停车券", "月卡券"), (0 until 2).map { activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(it)!!.text })
        // The first tab holds four of the five coupons; those without a park show empty park text.
        assertEquals(mapOf("5元停车券" to "", "科技园免费停车券" to "科技园停车场", "2小时停车券" to "海岸城地下停车场", "春季活动10元券" to ""),
            activity.rows())
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // Selecting the second tab reloads the list, so the test waits for its keys to change.
        waitUntil { activity.rows().keys == setOf("月卡50元券") }
    }

    @Test
    fun noCouponsShowsEmptyView() {
        val activity = open()
        // tv_empty only exists once the empty view is in the hierarchy.
        waitUntil { activity.findViewById<TextView?>(R.id.tv_empty) != null }
        assertEquals(app.getString(R.string.coupon_empty), activity.findViewById<TextView>(R.id.tv_empty).text.toString())
    }

    /** The list's view built again (the fragment detached and attached) shows the empty view again. */
    @Test
    fun emptyViewShowsAgainInARebuiltView() {
        val activity = open()
        waitUntil { activity.findViewById<TextView?>(R.id.tv_empty) != null }
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CouponListFragment>().first()
        // commitNow runs the detach and the attach at once, so the fragment's view is destroyed
        // and built again before the wait.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil { activity.findViewById<TextView?>(R.id.tv_empty) != null }
    }

    /** Leaving the screen while the coupons are on their way: their answer no longer reaches the gone list. */
    @Test
    fun leavingBeforeTheCouponsArriveDropsTheirAnswer() {
        // Work scheduled on io is held on a TestScheduler, and errors that reach the global
        // handler are collected instead of thrown.
        val io = TestScheduler()
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val controller = Robolectric.buildActivity(CouponListActivity::class.java).setup()
            // The screen is destroyed before the held request has run.
            controller.pause().stop().destroy()
            // Runs the held request only now, so its answer arrives after the screen is gone.
            io.triggerActions()
            // Gives the main thread several rounds to deliver anything posted, with real sleeps
            // for work on other threads.
            repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            // Dropping the answer must not raise any error.
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Reset in finally, so the handlers never carry over into other tests.
            RxJavaPlugins.reset()
        }
    }

    /** For a payment only the usable coupons of the type show, and a tap hands the coupon back. */
    @Test
    fun paymentShowsUsableCouponsAndReturnsTheTappedOne() {
        receiveAll()
        val activity = open {
            // Type 0, park 1002, a 60-minute stay and an amount of 8 decide which coupons are
            // usable.
            putExtra("intent_type", 0).putExtra("intent_park_id", 1002).putExtra("intent_keep_time", 60).putExtra("intent_amount", 8f)
        }
        // Of the first tab's four coupons, three are usable here.
        assertEquals(setOf("5元停车券", "2小时停车券", "春季活动10元券"), activity.rows().keys)
        // The tab bar is hidden in payment mode.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rlt_tab_layout).visibility)

        // Taps row 1; the screen answers right away with RESULT_OK.
        activity.findViewById<RecyclerView>(R.id.rv_content).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The returned coupon is the one in row 1, matched by its name.
        val coupon = shadowOf(activity).resultIntent.getSerializableExtra("intent_data") as CouponListBean.CouponListData
        assertEquals(activity.rows().keys.elementAt(1), coupon.name)
    }

    /** The park, the stay and the amount decide which coupons a payment may use. */
    @Test
    fun paymentFiltersByParkAndUsability() {
        receiveAll()
        fun usable(type: Int, park: Int, minutes: Int, amount: Float) = open {
            putExtra("intent_type", type).putExtra("intent_park_id", park).putExtra("intent_keep_time", minutes).putExtra("intent_amount", amount)
        }.rows().keys
        // another park: its own coupon instead of 1002's; 12 yuan is above the 10 yuan coupon
        assertEquals(setOf("5元停车券", "科技园免费停车券"), usable(0, 1001, 60, 12f))
        // a stay longer than the hour coupon's amount
        assertEquals(setOf("5元停车券", "春季活动10元券"), usable(0, 1002, 150, 8f))
        // Type 1 lists the second tab's coupon; its own check shows amount 50 keeps it and 60
        // leaves none.
        assertEquals(setOf("月卡50元券"), usable(1, 1001, 0, 50f))
        assertEquals(emptySet<String>(), usable(1, 1001, 0, 60f))
    }

    /** A row that showed a park's coupon shows the general logo again when it is reused for a general one. */
    @Test
    fun reusedRowShowsGeneralLogoAgain() {
        receiveAll()
        val activity = open()
        val names = activity.rows().keys.toList()
        val list = activity.findViewById<RecyclerView>(R.id.rv_content)
        val adapter = list.adapter as CouponParkAdapter
        // A holder apart from the list's own, bound twice in a row to mimic reuse.
        val holder = adapter.createItemViewHolder(list, 0)
        adapter.bindItemViewHolder(holder, names.indexOf("科技园免费停车券"))
        // A park's coupon hides iv_park.
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.iv_park).visibility)
        adapter.bindItemViewHolder(holder, names.indexOf("5元停车券"))
        // Binding a general coupon into the same holder must show iv_park again.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.iv_park).visibility)
    }
}
