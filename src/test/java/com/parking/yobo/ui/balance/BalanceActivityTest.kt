/*
 * Tests BalanceActivity, the screen that lists the settlement balance and the bound cards. It also
 * holds top-level helpers shared by the balance tests in this package. openAccount and
 * rechargeSettled set up server-side state through BalanceApi and StandInServer before any screen
 * opens. open builds an activity with typed extras, row waits for a RecyclerView row to be laid
 * out, and toasted waits for a toast given as a string resource. The h1200dp qualifier gives a
 * tall screen, so every row read below gets laid out.
 */
package com.parking.yobo.ui.balance

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.BalanceApi
import app.util.ApiClient
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StandInServer

const val CARD = "6222020000001234"
const val PHONE = "13800000001"

/**
 * A getter, so each use asks ApiClient again instead of keeping an instance made before
 * startServer ran.
 */
val balanceApi: BalanceApi get() = ApiClient.create(BalanceApi::class.java)

/** Logs in and opens a settlement account with one card through the app's BalanceApi; the medium id. */
fun openAccount(): String {
    TestSupport.login(PHONE)
    val card = mapOf("bind_medium" to CARD, "cert_no" to "440301199001011234", "cust_name" to "张三", "mobile_no" to PHONE)
    // Opening takes two steps: applyOpen returns a corp_serno, and verifyCode confirms it with the
    // SMS code StandInServer issued to PHONE.
    val serno = balanceApi.applyOpen(ApiClient.createBody(card)).blockingFirst().data!!.corp_serno
    balanceApi.verifyCode(ApiClient.createBody(mapOf("corp_serno" to serno, "sms_scode" to StandInServer.lastSmsCode(PHONE))))
        .blockingFirst()
    // The medium id is read back from the medium state rather than from either step's response.
    return balanceApi.queryMediumState().blockingFirst().data!!.medium_id!!
}

/** A recharge the bank has settled. */
fun rechargeSettled(mediumId: String, amount: Int) {
    val body = ApiClient.createBody(mapOf("amount" to "$amount", "medium_id" to mediumId, "bind_medium" to CARD))
    // The order number from recharge goes to StandInServer.settle, so the recharge counts as
    // completed before any balance query.
    StandInServer.settle(balanceApi.recharge(body).blockingFirst().data!!.orderno)
}

fun <T : Activity> open(clazz: Class<T>, vararg extras: Pair<String, Any>): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), clazz)
    // Only Int, Float and String extras are handled; any other value type fails the String cast
    // with a ClassCastException.
    for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else if (v is Float) intent.putExtra(k, v) else intent.putExtra(k, v as String)
    return Robolectric.buildActivity(clazz, intent).setup().get()
}

/** The laid-out row at [pos] of the RecyclerView [rvId]. */
fun Activity.row(rvId: Int, pos: Int): View {
    val rv = findViewById<RecyclerView>(rvId)
    // The ViewHolder is null until the adapter has data and the row is laid out, so the looper is
    // pumped until it exists.
    TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
    return rv.findViewHolderForAdapterPosition(pos)!!.itemView
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Compares the toast with the resolved resource string, so it waits for that exact message.
 */
fun toasted(activity: Activity, resId: Int) = TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(resId) }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class BalanceActivityTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    @Test
    fun showsBalanceAndCardsAndOpensRechargeWithdrawAndAddCard() {
        val mediumId = openAccount()
        rechargeSettled(mediumId, 100)
        val activity = open(BalanceActivity::class.java, BalanceActivity.INTENT_MEDIUM_ID to mediumId)
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        // The three rows read below are the balance header at 0, the one card at 1 and the
        // add-card row at 2. Waiting for 100元 also waits for the balance request, not only for the
        // list.
        TestSupport.waitUntil { rv.adapter!!.itemCount == 3 && activity.row(R.id.rv_content, 0).text(R.id.tv_amount) == "100元" }
        assertEquals("中国工商银行", activity.row(R.id.rv_content, 1).text(R.id.tv_card_name))
        assertEquals("尾号1234", activity.row(R.id.rv_content, 1).text(R.id.tv_card_num))

        val head = activity.row(R.id.rv_content, 0)
        head.findViewById<View>(R.id.tv_pay).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(BalanceRechargeActivity::class.java.name, it.component!!.className)
            assertEquals(mediumId, it.getStringExtra(BalanceRechargeActivity.INTENT_MEDIUM_ID))
        }
        head.findViewById<View>(R.id.tv_withdraw).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(BalanceWithdrawActivity::class.java.name, it.component!!.className)
            // The withdraw screen gets the balance as a Float extra: 100 after the single
            // recharge.
            assertEquals(100f, it.getFloatExtra(BalanceWithdrawActivity.INTENT_BALANCE, 0f))
        }
        activity.row(R.id.rv_content, 2).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(BalanceCardAddActivity::class.java.name, it.component!!.className)
            // INTENT_TYPE 1 is the mode the card-add tests use to bind another card to an existing
            // account.
            assertEquals(1, it.getIntExtra(BalanceCardAddActivity.INTENT_TYPE, 0))
        }
    }

    @Test
    fun aBalanceTheBankRefusesShowsTheError() {
        TestSupport.login(PHONE)
        // No account was opened, so the balance query for M0 fails and the screen shows the error
        // toast.
        toasted(open(BalanceActivity::class.java, BalanceActivity.INTENT_MEDIUM_ID to "M0"), R.string.balance_get_balance_error)
    }

    @Test
    fun unbindsACardOnlyAfterConfirming() {
        val activity = open(BalanceActivity::class.java, BalanceActivity.INTENT_MEDIUM_ID to openAccount())
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        TestSupport.waitUntil { rv.adapter!!.itemCount == 3 }
        activity.row(R.id.rv_content, 1).findViewById<View>(R.id.tv_unbind).performClick()
        ShadowAlertDialog.getLatestAlertDialog().let {
            assertEquals(activity.getString(R.string.balance_dialog_unbind), shadowOf(it).message)
            // Declining must not unbind; the server still lists one card afterwards.
            it.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        }
        assertEquals(1, balanceApi.queryCards().blockingFirst().data!!.size)

        activity.row(R.id.rv_content, 1).findViewById<View>(R.id.tv_unbind).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toasted(activity, R.string.balance_unbind)
        // Once unbound, the list shrinks to the header and the add-card row.
        TestSupport.waitUntil { rv.adapter!!.itemCount == 2 }
        assertEquals(0, balanceApi.queryCards().blockingFirst().data!!.size)
    }
}
