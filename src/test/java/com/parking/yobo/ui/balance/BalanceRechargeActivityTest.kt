/*
 * Drives the balance recharge screen under Robolectric against the server started in setUp. A paid
 * order stays pending and leaves the balance alone until the server settles it; only then is the
 * balance credited and the screen closed. pollPending must run after the pay tap so that an order
 * exists. settleAndWaitForResult then runs while the screen is still polling. The withdrawal tests
 * in this package use both helpers too. balanceOf reads the balance straight from the API, so the
 * money is checked apart from anything the screen shows.
 */
package com.parking.yobo.ui.balance

import android.app.Activity
import android.os.Looper
import android.widget.CheckedTextView
import android.widget.EditText
import app.util.ApiClient
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.server.StandInServer
import java.time.Duration

/** Lets the screen poll the order state (once a second) a few times while it stays pending. */
fun pollPending(a: Activity) {
    // Blocks until the newest order (page 1, one per page) has status 0, which this helper treats
    // as pending. Idling the looper after that exercises the pending poll rather than the time
    // before the order exists.
    TestSupport.waitUntil { balanceApi.queryOrderList(null, 1, 1).blockingFirst().data!!.firstOrNull()?.status == 0 }
    // Three one-second steps of virtual time give the screen about three polls. The short real
    // sleep lets answers on background threads arrive before the main looper runs.
    repeat(3) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
    // An order that is still pending must not close the screen.
    assertFalse(a.isFinishing)
}

/** The bank settles the pending order; the screen's next poll sees it and closes with RESULT_OK. */
fun settleAndWaitForResult(a: Activity, resId: Int) {
    // settle must report success for the newest balance order, so a missing order fails here
    // rather than as a timeout.
    assertTrue(StandInServer.settle(StandInServer.lastBalanceOrderNo()))
    // Each round advances the main looper one second, so the next poll can see the settled order
    // and finish the activity.
    TestSupport.waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        a.isFinishing
    }
    // Success needs both the toast for resId and RESULT_OK handed back to the caller.
    assertEquals(a.getString(resId), ShadowToast.getTextOfLatestToast())
    assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
}

fun balanceOf(mediumId: String) =
    balanceApi.queryBalance(ApiClient.createBody(mapOf("medium_id" to mediumId))).blockingFirst().data!!.account_balance

@RunWith(RobolectricTestRunner::class)
class BalanceRechargeActivityTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    @Test
    fun rechargesWhenTheBankSettles() {
        val mediumId = openAccount()
        val a = open(BalanceRechargeActivity::class.java, BalanceRechargeActivity.INTENT_MEDIUM_ID to mediumId)
        // Row 1 is the 100 preset; the later balance check of 100 depends on picking this row.
        assertEquals("100元", a.row(R.id.rv_amount, 1).text(R.id.tv_amount))
        a.row(R.id.rv_amount, 1).performClick()
        a.row(R.id.rv_card, 0).performClick()
        // The pay tap here must come before pollPending, which waits for the order it creates.
        a.click(R.id.tv_pay)
        pollPending(a)
        // The pending order has not credited anything yet.
        assertEquals(0, balanceOf(mediumId))
        settleAndWaitForResult(a, R.string.balance_recharge_success)
        assertEquals(100, balanceOf(mediumId))
    }

    @Test
    fun needsAnAmountAndACardAndShowsTheBankMessage() {
        val a = open(BalanceRechargeActivity::class.java, BalanceRechargeActivity.INTENT_MEDIUM_ID to openAccount())
        a.click(R.id.tv_pay)
        // With neither an amount nor a card picked, the amount hint is shown, so the amount is
        // checked before the card.
        assertEquals(a.getString(R.string.balance_recharge_amount_hint), ShadowToast.getTextOfLatestToast())

        a.row(R.id.rv_amount, 0).performClick()
        assertTrue(a.row(R.id.rv_amount, 0).findViewById<CheckedTextView>(R.id.tv_amount).isChecked)
        a.click(R.id.tv_pay)
        assertEquals(a.getString(R.string.balance_recharge_card_hint), ShadowToast.getTextOfLatestToast())

        // typing another amount drops the preset one
        a.findViewById<EditText>(R.id.et_other).setText("1.5")
        assertFalse(a.row(R.id.rv_amount, 0).findViewById<CheckedTextView>(R.id.tv_amount).isChecked)
        a.row(R.id.rv_card, 0).performClick()
        a.click(R.id.tv_pay)
        // 1.5 passes the screen's own checks and reaches the server, whose refusal text is
        // toasted.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "金额不正确" }
        // No balance order number was recorded, so the refused request created no order.
        assertEquals(null, StandInServer.lastBalanceOrderNo())
    }
}
