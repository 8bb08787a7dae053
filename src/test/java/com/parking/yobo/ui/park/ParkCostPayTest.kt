/*
 * Shared helpers in PayKit and Robolectric tests of ParkCostPayActivity, the screen that pays a
 * plate's parking fee. PayKit reads rows of rv_content by adapter position, installs a
 * com.tencent.mm package whose metadata names a pay screen, and takes the prepay request the app
 * sends. It then plays WeChat's reply by building WXPayEntryActivity with a PayResp bundle, and
 * answers the coupon list's request with a built coupon. ParkCostPayTest opens the screen for a
 * plate through INTENT_CAR_NUMBER and pays the seeded 9-yuan fee. The order, the payment state and
 * the balance answers come from StandInServer.
 */
package com.parking.yobo.ui.park

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.coupon.CouponListActivity
import com.parking.yobo.ui.coupon.bean.CouponListBean
import com.parking.yobo.ui.pay.PayResultActivity
import com.parking.yobo.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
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
import com.parking.yobo.ui.park.PayKit.chooseCoupon
import com.parking.yobo.ui.park.PayKit.coupon
import com.parking.yobo.ui.park.PayKit.installWechat
import com.parking.yobo.ui.park.PayKit.row
import com.parking.yobo.ui.park.PayKit.started
import com.parking.yobo.ui.park.PayKit.text
import com.parking.yobo.ui.park.PayKit.wechatAnswers
import com.parking.yobo.ui.park.PayKit.wechatPayRequest
import stub.server.StandInServer

/** What the pay tests share: rows of the pay lists, coupons, and WeChat played for the pay requests. */
object PayKit {
    /** The row at adapter position [pos] of the activity's rv_content, once it is laid out. */
    fun Activity.row(pos: Int): View {
        // The holder can be bound after setup, so the position is looked up again only after the
        // wait, and the !! then holds.
        val rv = findViewById<RecyclerView>(R.id.rv_content)
        TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Installs a stand-in WeChat, with the pay screen its metadata names, to receive the app's pay requests. */
    fun installWechat() {
        // The pay request only resolves to WeChat if a com.tencent.mm package exists. The
        // OPEN_SDK_PAY_ENTRY_CLASSNAME metadata names the activity that request targets.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI") }
            }
        })
    }

    /** Waits for the pay request the app sends WeChat and returns its prepay id. */
    fun wechatPayRequest(activity: Activity): String {
        // The request is sent after the server returns the prepay order, so the test waits on the
        // package of the next started activity before taking it.
        TestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity()?.component?.packageName == "com.tencent.mm" }
        // The prepay id is returned from the request's extras, and the !! fails the test when it
        // is missing.
        return shadowOf(activity).nextStartedActivity.getStringExtra("_wxapi_payreq_prepayid")!!
    }

    /** Plays WeChat answering a pay request: the reply intent WeChat sends to WXPayEntryActivity. */
    fun wechatAnswers(errCode: Int) {
        val bundle = Bundle()
        // The errCode is written into the bundle through PayResp.toBundle, which the pay entry
        // activity reads back.
        PayResp().apply { this.errCode = errCode }.toBundle(bundle)
        val content = "weixin://sendresp"
        // The message content, app package, token key and checksum extras go with the PayResp
        // bundle in the intent to WXPayEntryActivity. The checksum is computed from that same
        // content and package.
        val intent = Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java).putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0, "com.tencent.mm"))
        // Building and setting up WXPayEntryActivity delivers the answer to the app.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup()
    }

    /**
     * Only the second argument, cType, and the tenth, amount, vary between coupons. The title is
     * fixed as 券, and every other field is 0 or null.
     */
    fun coupon(cType: Int, amount: Float) = CouponListBean.CouponListData(1, cType, 0, 0, null, 0, null, null, null,
        amount, "券", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null)

    /** Taps the coupon row at [pos] and answers the coupon list's request with [coupon]; returns the request. */
    fun chooseCoupon(activity: Activity, pos: Int, coupon: CouponListBean.CouponListData): Intent {
        activity.row(pos).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CouponListActivity::class.java.name, request.intent.component!!.className)
        // The coupon list must be started for a result with request code 12000.
        assertEquals(12000, request.requestCode)
        // The coupon goes back under "intent_data" with RESULT_OK, and the returned request lets
        // callers check the extras it was started with.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("intent_data", coupon))
        return request.intent
    }

    /**
     * Returns the class name of the next started activity and consumes it, or null when none was
     * started.
     */
    fun started(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ParkCostPayTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        installWechat()
    }

    /** The pay screen for the seeded plate: 135 minutes at 3 yuan an hour after 15 free minutes = 9 yuan. */
    private fun open(plate: String = "粤B12345"): ParkCostPayActivity {
        // The plate is the only extra the screen needs to look up the fee.
        val intent = Intent(RuntimeEnvironment.getApplication(), ParkCostPayActivity::class.java)
            .putExtra(ParkCostPayActivity.INTENT_CAR_NUMBER, plate)
        return Robolectric.buildActivity(ParkCostPayActivity::class.java, intent).setup().get()
    }

    @Test
    fun paysTheFeeWithWechat() {
        val activity = open()
        // Row 0 shows the plate and the 9.0元 fee, row 1 the park, and row 2 the 135 minutes as
        // 2小时15分钟.
        assertEquals("粤B12345", activity.row(0).text(R.id.tv_car_number))
        assertEquals("9.0元", activity.row(0).text(R.id.tv_amount))
        assertEquals("科技园停车场", activity.row(1).text(R.id.tv_title))
        assertEquals("2小时15分钟", activity.row(2).text(R.id.tv_content))

        // Row 6's pay type leads to WeChat. This test does not log in.
        activity.row(6).performClick()
        activity.findViewById<View>(R.id.tv_pay).performClick()
        // the server's prepay order goes to WeChat; the platform marks the order paid and WeChat answers
        wechatPayRequest(activity)
        assertTrue(StandInServer.markPaid(StandInServer.lastOrderId()))
        wechatAnswers(BaseResp.ErrCode.ERR_OK)
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals(PayResultActivity::class.java.name, started(activity))
    }

    @Test
    fun unknownPlateShowsNoCarAndPayingNeedsAPayType() {
        // A plate the server does not know shows tv_empty with the no-car text.
        val none = open("粤A00000")
        TestSupport.waitUntil { none.findViewById<TextView>(R.id.tv_empty)?.isShown == true }
        assertEquals(none.getString(R.string.park_cost_pay_no_car), none.findViewById<TextView>(R.id.tv_empty).text)

        val activity = open()
        // The row is fetched only to wait for the list to load, and pay is then tapped with no pay
        // type chosen.
        activity.row(6)
        activity.findViewById<View>(R.id.tv_pay).performClick()
        assertEquals(activity.getString(R.string.park_cost_pay_not_pay), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun alipayAndBalanceAnswerUnpaidUntilTheOrderIsPaid() {
        // A login is needed for the row 7 and row 8 pay types. The server answers each from the
        // order's state and the user's account.
        TestSupport.login()
        val activity = open()
        activity.row(7).performClick()
        activity.findViewById<View>(R.id.tv_pay).performClick()
        // While the order is unpaid, row 7's payment ends with the failure toast.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.pay_result_failure) }

        activity.row(8).performClick()
        activity.findViewById<View>(R.id.tv_pay).performClick()
        // the server's answer: this user has no balance account
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "未开通余额账户" }

        // Once the same order is marked paid, paying again with row 7 succeeds. The screen
        // finishes and opens PayResultActivity.
        StandInServer.markPaid(StandInServer.lastOrderId())
        activity.row(7).performClick()
        activity.findViewById<View>(R.id.tv_pay).performClick()
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals(PayResultActivity::class.java.name, started(activity))
    }

    @Test
    fun aChosenCouponRecomputesThePrice() {
        val activity = open()
        val request = chooseCoupon(activity, 4, coupon(0, 5f))
        // The coupon list is asked for type 0 coupons valid at park 1001 for the 9-yuan fee.
        assertEquals(0, request.getIntExtra("intent_type", -1))
        assertEquals(1001, request.getIntExtra("intent_park_id", 0))
        assertEquals(9f, request.getFloatExtra("intent_amount", 0f))
        // A 5 coupon on 9 leaves 4.0元, and row 4 shows -5.0元.
        assertEquals("4.0元", activity.row(0).text(R.id.tv_amount))
        assertEquals("-5.0元", activity.row(4).text(R.id.tv_content))
    }

    @Test
    fun couponRules() {
        val activity = open()
        // Returns the amount and discount text after the coupon is chosen, joined by a space.
        fun choose(c: CouponListBean.CouponListData): String {
            chooseCoupon(activity, 4, c)
            return activity.row(0).text(R.id.tv_amount) + " " + activity.row(4).text(R.id.tv_content)
        }
        // a free-parking coupon covers the fee and shows it as the discount
        assertEquals("0.0元 -9.0元", choose(coupon(1, 120f)))
        // a new choice starts from the full fee, not from the last discounted price
        assertEquals("6.0元 -3.0元", choose(coupon(3, 3f)))
        // a coupon above the fee leaves nothing to pay
        assertEquals("0.0元 -15.0元", choose(coupon(0, 15f)))
    }
}
