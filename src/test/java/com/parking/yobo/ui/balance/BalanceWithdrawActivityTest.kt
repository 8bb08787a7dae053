/*
 * Drives the balance withdrawal screen against the local server. A withdrawal stays pending and
 * leaves the balance unchanged until the server settles it. A settlement the server refuses shows
 * the server's message and leaves the screen open. The amount and the card are checked before
 * anything is sent. It reuses pollPending, settleAndWaitForResult and balanceOf from the recharge
 * test, and rechargeSettled to fund the account first.
 */
package com.parking.yobo.ui.balance

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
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

@RunWith(RobolectricTestRunner::class)
class BalanceWithdrawActivityTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    /**
     * Every screen gets INTENT_BALANCE 100f, which is what it displays, whatever the account
     * really holds.
     */
    private fun open(mediumId: String) = open(BalanceWithdrawActivity::class.java,
        BalanceWithdrawActivity.INTENT_MEDIUM_ID to mediumId, BalanceWithdrawActivity.INTENT_BALANCE to 100f)

    @Test
    fun withdrawsWhenTheBankSettles() {
        val mediumId = openAccount()
        rechargeSettled(mediumId, 100)
        val a = open(mediumId)
        // The float 100f is shown with one decimal, so both the current and the withdrawable
        // figures read 100.0.
        assertEquals("当前余额100.0元，可提现100.0元", a.findViewById<TextView>(R.id.tv_balance).text.toString())
        a.findViewById<EditText>(R.id.et_amount).setText("30")
        a.row(R.id.rv_card, 0).performClick()
        a.click(R.id.tv_withdraw)
        pollPending(a)
        // While pending, the 30 has not yet left the balance; after settlement 100 - 30 leaves 70.
        assertEquals(100, balanceOf(mediumId))
        settleAndWaitForResult(a, R.string.balance_withdraw_success)
        assertEquals(70, balanceOf(mediumId))
    }

    @Test
    fun aWithdrawalTheBankRefusesEndsWithItsMessage() {
        val mediumId = openAccount()
        rechargeSettled(mediumId, 100)
        // A competing 80 withdrawal made directly through the API; together with the screen's 80
        // it exceeds the 100 balance.
        balanceApi.withdraw(ApiClient.createBody(mapOf("amount" to "80", "medium_id" to mediumId, "bind_medium" to CARD))).blockingFirst()
        // Its order number is kept so the screen's own order can be told apart.
        val other = StandInServer.lastBalanceOrderNo()
        val a = open(mediumId)
        a.findViewById<EditText>(R.id.et_amount).setText("80")
        a.row(R.id.rv_card, 0).performClick()
        a.click(R.id.tv_withdraw)
        // Waits until the screen's request has produced a newer order number.
        TestSupport.waitUntil { StandInServer.lastBalanceOrderNo() != other }
        pollPending(a)
        // the other withdrawal settles first, so this one finds the balance short
        assertTrue(StandInServer.settle(other))
        // Once the other order has settled, only 20 of the 100 remains, so the screen's 80 cannot
        // settle and settle reports false.
        assertFalse(StandInServer.settle(StandInServer.lastBalanceOrderNo()))
        TestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            ShadowToast.getTextOfLatestToast() == "余额不足"
        }
        // A refused withdrawal leaves the screen open.
        assertFalse(a.isFinishing)
    }

    @Test
    fun needsAnAmountAndACardAndShowsTheBankMessage() {
        val a = open(openAccount())
        a.click(R.id.tv_withdraw)
        assertEquals(a.getString(R.string.balance_withdraw_amount_hint), ShadowToast.getTextOfLatestToast())
        // With an amount but no card, the card hint comes next; the later refusal comes from the
        // server, since no order number is recorded.
        a.findViewById<EditText>(R.id.et_amount).setText("500")
        a.click(R.id.tv_withdraw)
        assertEquals(a.getString(R.string.balance_withdraw_card_hint), ShadowToast.getTextOfLatestToast())
        a.row(R.id.rv_card, 0).performClick()
        a.click(R.id.tv_withdraw)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "余额不足" }
        assertEquals(null, StandInServer.lastBalanceOrderNo())
    }
}
