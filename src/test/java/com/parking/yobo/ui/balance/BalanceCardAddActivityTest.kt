/*
 * Tests BalanceCardAddActivity, the form that opens a settlement account or, with INTENT_TYPE 1,
 * binds another card. fill types values into the five fields in a fixed order (name, identity,
 * card number, phone, code), so passing fewer values leaves the later fields untouched. agree
 * ticks the clause box. The SMS button runs a countdown that TimeCountDownUtil keeps by class name
 * across screens, so tearDown cancels it to stop one test's timer from disabling the button in the
 * next test.
 */
package com.parking.yobo.ui.balance

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dorrovo.common.utils.TimeCountDownUtil
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.web.WebViewActivity
import org.junit.After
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
class BalanceCardAddActivityTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    @After
    fun tearDown() {
        // the countdown is kept per class name across screens
        TimeCountDownUtil.cancelCountDown(BalanceCardAddActivity::class.java.simpleName)
    }

    private fun fill(a: Activity, vararg values: String) {
        val ids = intArrayOf(R.id.et_name, R.id.et_identity, R.id.et_num, R.id.et_phone, R.id.et_code)
        // Values map by index onto ids, so passing more than five throws
        // ArrayIndexOutOfBoundsException.
        values.forEachIndexed { i, v -> a.findViewById<EditText>(ids[i]).setText(v) }
    }

    private fun agree(a: Activity) {
        a.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
    }

    @Test
    fun opensAnAccountWithTheSmsCodeAfterAResend() {
        TestSupport.login(PHONE)
        val a = open(BalanceCardAddActivity::class.java)
        fill(a, "张三", "440301199001011234", CARD, PHONE)
        agree(a)
        a.click(R.id.tv_code)
        toasted(a, R.string.balance_card_add_code_success)
        val code = a.findViewById<TextView>(R.id.tv_code)
        val first = StandInServer.lastSmsCode(PHONE)
        // Advancing one second lets the first countdown tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(code.isEnabled)
        // editing a field does not give the code back before the countdown ends
        a.findViewById<EditText>(R.id.et_code).setText("1")
        assertFalse(code.isEnabled)

        // Another 60 seconds completes the countdown, after which the button is enabled again with
        // its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(code.isEnabled)
        assertEquals(a.getString(R.string.account_include_code), code.text.toString())
        // Clears the earlier success toast, so toasted cannot match it and has to see the resend's
        // own toast.
        ShadowToast.reset()
        a.click(R.id.tv_code)
        toasted(a, R.string.balance_card_add_code_success)
        // Each request issues a new code, so the resend changes lastSmsCode.
        assertFalse(first == StandInServer.lastSmsCode(PHONE))

        fill(a, "张三", "440301199001011234", CARD, PHONE, StandInServer.lastSmsCode(PHONE))
        a.click(R.id.tv_submit)
        TestSupport.waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("1", balanceApi.queryMediumState().blockingFirst().data!!.status)
        assertEquals(CARD, balanceApi.queryCards().blockingFirst().data!![0].bind_medium)
    }

    @Test
    fun bindsAnotherCardToTheAccount() {
        openAccount()
        val a = open(BalanceCardAddActivity::class.java, BalanceCardAddActivity.INTENT_TYPE to 1)
        fill(a, "张三", "440301199001011234", "6217000000005678", PHONE)
        agree(a)
        a.click(R.id.tv_code)
        toasted(a, R.string.balance_card_add_code_success)
        fill(a, "张三", "440301199001011234", "6217000000005678", PHONE, StandInServer.lastSmsCode(PHONE))
        a.click(R.id.tv_submit)
        TestSupport.waitUntil { a.isFinishing }
        // The new card is at index 1 because the card from openAccount stays first.
        assertEquals("中国建设银行", balanceApi.queryCards().blockingFirst().data!![1].bank_name)
    }

    @Test
    fun needsAllFieldsTheClauseAndACode() {
        TestSupport.login(PHONE)
        val a = open(BalanceCardAddActivity::class.java)
        fill(a, "张三", "440301199001011234", CARD)
        // With the phone still empty, neither button is enabled. Filling the four fields enables
        // both, and the code is not needed for that.
        assertFalse(a.findViewById<TextView>(R.id.tv_code).isEnabled || a.findViewById<TextView>(R.id.tv_submit).isEnabled)
        fill(a, "张三", "440301199001011234", CARD, PHONE)
        assertTrue(a.findViewById<TextView>(R.id.tv_code).isEnabled && a.findViewById<TextView>(R.id.tv_submit).isEnabled)

        a.click(R.id.tv_code)
        // The clause check comes before any request, so both buttons show the hint while the box
        // is unticked.
        assertEquals(a.getString(R.string.balance_card_add_clause_hint), ShadowToast.getTextOfLatestToast())
        a.click(R.id.tv_submit)
        assertEquals(a.getString(R.string.balance_card_add_clause_hint), ShadowToast.getTextOfLatestToast())
        agree(a)
        a.click(R.id.tv_submit)
        // With the clause agreed but no code typed, submit asks for the code. No SMS was ever
        // requested, so lastSmsCode is still null.
        assertEquals(a.getString(R.string.balance_card_add_code), ShadowToast.getTextOfLatestToast())
        assertEquals(null, StandInServer.lastSmsCode(PHONE))
    }

    @Test
    fun showsTheBankMessageForABadCardOrCode() {
        TestSupport.login(PHONE)
        val a = open(BalanceCardAddActivity::class.java)
        agree(a)
        fill(a, "张三", "440301199001011234", "1234", PHONE)
        a.click(R.id.tv_code)
        // The server rejects the malformed card number when the code is requested, and its message
        // becomes the toast.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "银行卡号不正确" }

        fill(a, "张三", "440301199001011234", CARD, PHONE)
        a.click(R.id.tv_code)
        toasted(a, R.string.balance_card_add_code_success)
        // Same non-matching choice of code as in the login tests: 000000, unless that happens to
        // be the issued one.
        fill(a, "张三", "440301199001011234", CARD, PHONE, "000000".takeIf { it != StandInServer.lastSmsCode(PHONE) } ?: "111111")
        a.click(R.id.tv_submit)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "短信验证码错误" }
        assertFalse(a.isFinishing)
    }

    @Test
    fun theClauseLinkOpensItsPage() {
        val a = open(BalanceCardAddActivity::class.java)
        val clause = a.findViewById<TextView>(R.id.tv_clause)
        // with the keys (a tap needs real text measuring): move onto the link, then press it
        for (key in intArrayOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)) {
            // Only key-down events are sent; the first moves the selection onto the link and the
            // second presses it.
            clause.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        }
        shadowOf(a).nextStartedActivity.let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://www.baidu.com", it.getStringExtra(WebViewActivity.INTENT_URL))
        }
    }
}
