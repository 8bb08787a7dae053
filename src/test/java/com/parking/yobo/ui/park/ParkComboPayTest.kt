/*
 * Robolectric tests of ParkComboPayActivity, the payment of a month card, against a logged-in
 * session with a WeChat package installed. open gets a real quote from chargeMonthCard for park
 * 1001 and plate 粤B12345, and builds the screen with it under INTENT_DATA. The tests choose pay
 * types by row, play the WeChat round trip with the PayKit helpers, and check on StandInServer
 * that orders are made once. couponRules checks the price recomputed from the full price.
 */
package com.parking.yobo.ui.park

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.api.ParkComboApi
import app.util.ApiClient
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.park.PayKit.chooseCoupon
import com.parking.yobo.ui.park.PayKit.coupon
import com.parking.yobo.ui.park.PayKit.installWechat
import com.parking.yobo.ui.park.PayKit.row
import com.parking.yobo.ui.park.PayKit.started
import com.parking.yobo.ui.park.PayKit.text
import com.parking.yobo.ui.park.PayKit.wechatAnswers
import com.parking.yobo.ui.park.PayKit.wechatPayRequest
import com.parking.yobo.ui.pay.PayResultActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ParkComboPayTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        installWechat()
        TestSupport.login()
    }

    /** The pay screen for a month card at 科技园停车场 (300 a month), with the quote the charge call gives. */
    private fun open(): ParkComboPayActivity {
        // The quote is the server's answer for one month, so the screen starts at 300.
        val quote = ApiClient.create(ParkComboApi::class.java).chargeMonthCard(1001, "粤B12345", 1).blockingFirst().data
        val intent = Intent(RuntimeEnvironment.getApplication(), ParkComboPayActivity::class.java)
            .putExtra(ParkComboPayActivity.INTENT_DATA, quote)
        return Robolectric.buildActivity(ParkComboPayActivity::class.java, intent).setup().get()
    }

    @Test
    fun ordersAndPaysTheCardWithWechat() {
        val activity = open()
        assertEquals(activity.getString(R.string.park_combo_pay_month_title),
            activity.findViewById<TextView>(R.id.base_tv_toolbar_title).text)
        assertEquals("300.0元", activity.row(0).text(R.id.tv_amount))

        // Row 7's pay type leads to WeChat. After pay is tapped, the app creates the order and
        // sends the prepay request to com.tencent.mm.
        activity.row(7).performClick()
        activity.findViewById<View>(R.id.tv_pay).performClick()
        wechatPayRequest(activity)
        // The order is marked paid on the server before WeChat answers ERR_OK. The screen then
        // finishes and opens PayResultActivity.
        assertTrue(StandInServer.markPaid(StandInServer.lastOrderId()))
        wechatAnswers(BaseResp.ErrCode.ERR_OK)
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals(PayResultActivity::class.java.name, started(activity))
        // the paid order made the plate's month card
        val cards = ApiClient.create(ParkComboApi::class.java).queryMonthCards(null, null).blockingFirst().data!!
        // Exactly one card exists, for the paid plate at park 1001.
        assertEquals(listOf("粤B12345" to 1001), cards.map { it.plate to it.park_number })
    }

    @Test
    fun theLoadingDialogHoldsFromTheOrderUntilWechatAnswers() {
        val activity = open()
        activity.row(7).performClick()
        activity.findViewById<View>(R.id.tv_pay).performClick()
        // up before the order is made, so a second tap cannot make a second order
        activity.supportFragmentManager.executePendingTransactions()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("yobo"))
        // and still up while WeChat pays
        wechatPayRequest(activity)
        // Idling the looper after the request reaches WeChat lets the screen handle anything
        // queued. The dialog must still be there, because no answer has come.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("yobo"))
    }

    @Test
    fun theOrderIsMadeOnceAndKeptWhenNoPayTypeIsChosen() {
        val activity = open()
        // Tapping pay with no pay type chosen still creates the order before the pay-type toast
        // appears. The test records that order's id.
        activity.findViewById<View>(R.id.tv_pay).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.park_cost_pay_not_pay) }
        val order = StandInServer.lastOrderId()

        // Paying again with row 9's pay type reuses the recorded order. The server rejects the
        // balance payment, and lastOrderId is unchanged.
        activity.row(9).performClick()
        activity.findViewById<View>(R.id.tv_pay).performClick()
        // the server's answer to the balance payment: this user has no balance account
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "未开通余额账户" }
        assertEquals(order, StandInServer.lastOrderId())
    }

    @Test
    fun couponRules() {
        val activity = open()
        // A 50 coupon on 300 gives 250, and row 5 shows the discount as -50.0元.
        chooseCoupon(activity, 5, coupon(3, 50f))
        assertEquals("250.0元", activity.row(0).text(R.id.tv_amount))
        assertEquals("-50.0元", activity.row(5).text(R.id.tv_content))
        // a new choice starts from the full price; above it nothing is left to pay
        chooseCoupon(activity, 5, coupon(0, 350f))
        // A 350 coupon applied to 300 leaves 0.0元. The discount row shows the full 350, not the
        // 300 used up.
        assertEquals("0.0元", activity.row(0).text(R.id.tv_amount))
        assertEquals("-350.0元", activity.row(5).text(R.id.tv_content))
    }
}
