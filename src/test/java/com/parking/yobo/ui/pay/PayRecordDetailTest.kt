/*
 * After logging in, pays one month-card order with a coupon through the API interfaces that
 * ApiClient.create builds. It then opens the payment record list, taps the first record and starts
 * PayRecordDetailActivity with the started Intent after a Parcel round trip. The detail shows nine
 * rows in llt_item_container: park and plate at positions 0 and 1, then price, coupon, amount paid
 * and channel at positions 5 to 8.
 */
package com.parking.yobo.ui.pay

import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import app.api.CouponApi
import app.api.ParkComboApi
import app.api.PayApi
import app.util.ApiClient
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.park.PayKit.row
import com.parking.yobo.ui.park.PayKit.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class PayRecordDetailTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        // The record list and the order calls below need a logged-in user, so login follows
        // starting the server.
        TestSupport.login()
    }

    /** A month card (300) paid with WeChat and the 50-yuan card coupon: a record with its coupon. */
    private fun payWithCoupon() {
        // blockingFirst waits for the first response. The magic_id of the first coupon received is
        // what the payment below passes as coupon_ids.
        val magic = ApiClient.create(CouponApi::class.java).receiveStaticCoupon("CARD50").blockingFirst().data!![0].magic_id
        ApiClient.create(ParkComboApi::class.java)
            .createOrder(ApiClient.createBody(mapOf("plate" to "粤B12345", "park_number" to 1001, "buy_number" to 1))).blockingFirst()
        // pay_id is the order just created, read through lastOrderId, so this call must come right
        // after createOrder.
        ApiClient.create(PayApi::class.java)
            .payByWechat(ApiClient.createBody(mapOf("pay_id" to StandInServer.lastOrderId(), "coupon_ids" to magic))).blockingFirst()
        // The order is marked paid after the WeChat payment call, which completes the create, pay,
        // mark sequence.
        StandInServer.markPaid(StandInServer.lastOrderId())
    }

    @Test
    fun aRecordOpensWithItsParkAndNineRows() {
        payWithCoupon()
        val list = Robolectric.buildActivity(PayRecordListActivity::class.java).setup().get()
        list.row(0).performClick()
        val intent = shadowOf(list).nextStartedActivity
        // the record travels to the detail screen in a Parcel, as between Android's processes
        val parcel = Parcel.obtain()
        // setDataPosition(0) rewinds the parcel so createFromParcel reads from the start. A record
        // that cannot be written to a Parcel fails here.
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val detail = Robolectric.buildActivity(PayRecordDetailActivity::class.java, Intent.CREATOR.createFromParcel(parcel))
            .setup().get()

        val rows = detail.findViewById<ViewGroup>(R.id.llt_item_container)
        // The rows are added after an asynchronous load, so the test waits until all nine exist.
        TestSupport.waitUntil { rows.childCount == 9 }
        val content = (0 until 9).map { rows.getChildAt(it).text(R.id.tv_content) }
        assertEquals(listOf("科技园停车场", "粤B12345"), content.subList(0, 2))
        // Amount paid is the price less the coupon: 300.00 - 50.00 = 250.00.
        assertEquals(listOf("300.00元", "50.00元", "250.00元", "微信支付"), content.subList(5, 9))

        // the status row opens the comment box in place of the score
        detail.findViewById<View>(R.id.rlt_status).performClick()
        // After the tap the comment box is visible and the score bar is gone.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llt_content).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.rb_score).visibility)
    }
}
