/*
 * Exercises the home screen MainActivity: its three tabs, the rule that two back presses within
 * two seconds exit, the dashboard rows and what each click opens, the login gate, and the QR scan
 * flow. Every test starts the server first. Some tests seed it through the app's own API clients
 * and StandInServer before launch, because launch() runs the whole lifecycle and the screen loads
 * its data then. Navigation is checked by popping the shadow's next started intent, so each read
 * sees only what the preceding click started. The h1200dp qualifier gives a tall screen so rows
 * down to position 6 can be laid out and found.
 */
package com.parking.yobo.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.CarApi
import app.api.CouponApi
import app.api.PayApi
import app.api.PlateApi
import app.util.ApiClient
import com.google.android.material.tabs.TabLayout
import com.dorrovo.view.banner.SliderBanner
import com.google.zxing.client.android.activity.CaptureActivity
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.account.AccountLoginActivity
import com.parking.yobo.ui.car.CarListActivity
import com.parking.yobo.ui.main.fragment.MainFragment
import com.parking.yobo.ui.main.fragment.MainMineFragment
import com.parking.yobo.ui.main.fragment.MainNearFragment
import com.parking.yobo.ui.notice.NoticeListActivity
import com.parking.yobo.ui.park.ParkCostActivity
import com.parking.yobo.ui.park.ParkCostPayActivity
import com.parking.yobo.ui.park.ParkSearchActivity
import com.parking.yobo.ui.pay.PayRecordListActivity
import com.parking.yobo.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stub.server.StandInServer
import java.security.Permission
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MainActivityTest {
    /**
     * The application context supplies string resources and the permission grants in the scan
     * test.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    /** The home screen, less the nearby tab's permission request. */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { shadowOf(it).clearNextStartedActivities() }

    /**
     * Pops the next started intent, or returns null when nothing was started, so every call checks
     * a single click.
     */
    private fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The home list's row at adapter position [pos], once it is laid out. */
    private fun row(activity: MainActivity, pos: Int): View {
        // Polls until the row at pos has a bound holder, since rows lay out after the list is
        // filled.
        val rv = activity.findViewById<RecyclerView>(R.id.rv_main)
        TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun launchShowsThreeTabsAndBackTwiceWithinTwoSecondsExits() {
        val activity = launch()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // Titles are read from the tv view inside each tab's custom view, not from the tab text,
        // so a tab without a custom view fails on the !!.
        assertEquals(listOf("首页", "附近", "我的"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv).text.toString() })
        val fragments = activity.supportFragmentManager.fragments
        assertTrue(fragments.any { it is MainFragment } && fragments.any { it is MainNearFragment } && fragments.any { it is MainMineFragment })
        // Selecting tab 2 must also move the ViewPager to page 2, which shows the tabs and the
        // pager are linked.
        tabs.getTabAt(2)!!.select()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.vp).currentItem)

        // One ACTION_DOWN event is reused for every press, and only onKeyDown is called, so the
        // key-up path is never exercised.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast())
        // after 2 s the next press counts as a first one again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // Clearing toasts ensures the next assertion sees a toast raised by the second press and
        // not the earlier one.
        ShadowToast.reset()
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast())
        // Two presses 2100 ms apart count as two first presses, so the activity keeps running.
        assertFalse(activity.isFinishing)

        // The exit path ends in a JVM exit request, which would stop the test run. A
        // SecurityManager whose checkExit throws turns that request into an exception the test can
        // catch, and the empty checkPermission allows everything else.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) { activity.onKeyDown(KeyEvent.KEYCODE_BACK, back) }
        } finally {
            // The manager is removed in finally, so a failed assertion cannot leave it installed
            // for later tests.
            System.setSecurityManager(null)
        }
        // isFinishing being true after the exception shows the activity was finished before the
        // exit request threw.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dashboardShowsMenuFeeAndLastPaymentAndOpensTheirScreens() {
        // The fee and last-payment cards need a session and server data, so the test creates a
        // car, enters a vehicle, and settles a WeChat payment before launching.
        TestSupport.login()
        ApiClient.create(CarApi::class.java)
            .createCar(ApiClient.createBody(mapOf("plate" to "粤B12345", "plate_type" to 0))).blockingFirst()
        // Entering a vehicle for park 1001 is what gives the plate cost query below a pay_id to
        // pay.
        StandInServer.enter("粤A00001", 1001, 120)
        val payId = ApiClient.create(PlateApi::class.java).queryPlateCost("粤A00001", null).blockingFirst().data!!.pay_id
        ApiClient.create(PayApi::class.java).payByWechat(ApiClient.createBody(mapOf("pay_id" to payId))).blockingFirst()
        // payByWechat only creates the order, and markPaid settles it; the assertTrue checks the
        // server found the last order id.
        assertTrue(StandInServer.markPaid(StandInServer.lastOrderId()))
        val activity = launch()

        // rows: banner, four menu entries, the fee card, the last-payment card
        val fee = row(activity, 5)
        // The fee card names the user's own car created above, not the plate seeded as entering
        // the park.
        assertEquals("您的车辆 粤B12345 有待缴的停车费", fee.findViewById<TextView>(R.id.tv_content).text.toString())
        val pay = row(activity, 6)
        assertEquals("微信支付", pay.findViewById<TextView>(R.id.tv_channel).text.toString())
        assertEquals("未评价", pay.findViewById<TextView>(R.id.tv_status).text.toString())
        // Only the leading currency sign is checked, not the amount.
        assertTrue(pay.findViewById<TextView>(R.id.tv_price).text.startsWith("¥"))

        // Row 1 is the first menu entry; row 2 only shows the function_undeveloped toast and
        // starts nothing, so next returns null.
        row(activity, 1).performClick()
        assertEquals(ParkCostActivity::class.java.name, next(activity)!!.component!!.className)
        row(activity, 2).performClick()
        assertEquals(app.getString(R.string.function_undeveloped), ShadowToast.getTextOfLatestToast())
        assertNull(next(activity))
        fee.findViewById<Button>(R.id.btn_subhead).performClick()
        assertEquals(CarListActivity::class.java.name, next(activity)!!.component!!.className)
        // The fee card's tv_more passes the car number to the pay screen as intent_car_number.
        fee.findViewById<TextView>(R.id.tv_more).performClick()
        next(activity)!!.let {
            assertEquals(ParkCostPayActivity::class.java.name, it.component!!.className)
            assertEquals("粤B12345", it.getStringExtra("intent_car_number"))
        }
        pay.findViewById<TextView>(R.id.tv_more).performClick()
        assertEquals(PayRecordListActivity::class.java.name, next(activity)!!.component!!.className)
        // The search bar lives outside the list and is looked up directly on the activity.
        activity.findViewById<View>(R.id.rlt_search).performClick()
        assertEquals(ParkSearchActivity::class.java.name, next(activity)!!.component!!.className)

        // a banner page opens its ad in the web viewer
        val banner = row(activity, 0).findViewById<ViewPager>(R.id.vp)
        // Banner pages appear only after the ad data loads, so the wait keeps the click from
        // landing on a missing child.
        TestSupport.waitUntil { banner.childCount > 0 }
        banner.getChildAt(0).performClick()
        next(activity)!!.let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            // The ad URL is the server base URL plus /ads/1, so the page's link is resolved
            // against the server.
            assertEquals(StandInServer.baseUrl() + "/ads/1", it.getStringExtra("intent_url"))
        }
        // a drag that the list takes over (a cancel) lets the banner play on
        val slider = row(activity, 0).findViewById<SliderBanner>(R.id.slider_banner)
        // The current page is recorded before the touch so any later advance can be detected.
        val page = banner.currentItem
        val now = SystemClock.uptimeMillis()
        // DOWN followed by CANCEL at the same point and time reproduces a parent taking over the
        // gesture.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10f, 10f, 0))
        // Idling the main looper for 5100 ms must move the banner to another page, which fails if
        // the cancel left autoplay stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100))
        assertNotEquals(page, banner.currentItem)
    }

    @Test
    fun loginGateOpensLoginUntilATokenIsStored() {
        // No login() call is made, so no token is stored and the gated entries open
        // AccountLoginActivity.
        val activity = launch()
        activity.findViewById<View>(R.id.iv_notice).performClick()
        assertEquals(AccountLoginActivity::class.java.name, next(activity)!!.component!!.className)
        // Menu row 1 opens login for a result with request code 10000, while the notice icon uses
        // a plain start.
        row(activity, 1).performClick()
        shadowOf(activity).nextStartedActivityForResult.let {
            assertEquals(AccountLoginActivity::class.java.name, it.intent.component!!.className)
            assertEquals(10000, it.requestCode)
        }

        // Logging in on the same activity is enough, because the gate is checked at click time and
        // no relaunch is needed.
        TestSupport.login()
        activity.findViewById<View>(R.id.iv_notice).performClick()
        assertEquals(NoticeListActivity::class.java.name, next(activity)!!.component!!.className)
    }

    /** Scans [reading] through the scanner stand-in and hands its result back to the home screen. */
    private fun scan(activity: MainActivity, reading: String) {
        activity.findViewById<View>(R.id.iv_qrcode).performClick()
        // The scanner is started for a result, with intent_type 1 identifying the home screen's
        // scan.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CaptureActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("intent_type", 0))
        // CaptureActivity is built from a copy of the started intent with the reading added as
        // intent_content. Its result is read right after setup and delivered with the original
        // intent, so the request codes match.
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, Intent(started).putExtra("intent_content", reading)).setup().get()
        shadowOf(activity).receiveResult(started, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
    }

    @Test
    fun scannedCouponCodesAreRedeemedAndOtherCodesOpenTheWebViewer() {
        // The camera and storage permissions are granted so the scan button starts the scanner
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestSupport.login()
        val activity = launch()
        val base = CouponApi.config.baseUrl

        // A coupon link followed by a query string is still redeemed, and the wait covers the
        // reply arriving later.
        scan(activity, "$base/#/auth/PARK5/?from=poster")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "领取优惠券成功" }
        ShadowToast.reset()
        // Scanning the same code again yields a different toast, so a claim is remembered between
        // scans.
        scan(activity, "$base/#/auth/PARK5")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "该优惠券已被领取" }
        ShadowToast.reset()
        // A code under the static path is redeemed as well as one under the auth path.
        scan(activity, "$base/#/static/SPRING10")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "领取优惠券成功" }

        // A URL outside the coupon base opens WebViewActivity with the URL passed on unchanged.
        scan(activity, "https://example.com/page")
        next(activity)!!.let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://example.com/page", it.getStringExtra("intent_url"))
        }
    }
}
