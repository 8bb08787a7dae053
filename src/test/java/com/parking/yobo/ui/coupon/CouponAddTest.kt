/*
 * Tests adding a coupon by typed code. A new code is received and appears among the user's unused
 * coupons. The same code again shows the server's refusal. An empty code asks for input. submit
 * clears the recorded toasts first, so each wait only sees toasts from that submission.
 */
package com.parking.yobo.ui.coupon

import android.view.View
import app.api.CouponApi
import app.util.ApiClient
import com.dorrovo.view.ClearEditText
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CouponAddTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.login()
    }

    private fun CouponAddActivity.submit(code: String) {
        ShadowToast.reset()
        findViewById<ClearEditText>(R.id.et_content).setText(code)
        findViewById<View>(R.id.tv_submit).performClick()
    }

    /** K2: a typed code is received as a scanned one; a code taken already shows the server's message. */
    @Test
    fun addsCouponByCode() {
        val activity = Robolectric.buildActivity(CouponAddActivity::class.java).setup().get()
        activity.submit("PARK5")
        // Success is toasted with the main_index_coupon string.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.main_index_coupon) }
        // The API confirms that the code added exactly this one named coupon.
        val mine = ApiClient.create(CouponApi::class.java).queryUnusedCoupons(1, 20, null, null).blockingFirst().data!!
        assertEquals(listOf("5元停车券"), mine.map { it.name })

        activity.submit("PARK5")
        // The same code a second time shows the server's message.
        waitUntil { ShadowToast.getTextOfLatestToast() == "该优惠券已被领取" }
    }

    @Test
    fun emptyCodeAsksForOne() {
        val activity = Robolectric.buildActivity(CouponAddActivity::class.java).setup().get()
        activity.submit("")
        // The empty code is rejected right away, so no wait is needed.
        assertEquals(app.getString(R.string.coupon_add_input), ShadowToast.getTextOfLatestToast())
    }
}
