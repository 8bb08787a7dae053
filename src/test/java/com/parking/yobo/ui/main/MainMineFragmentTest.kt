/*
 * Checks the mine tab of MainActivity for a logged-out user and for a logged-in one. openMine
 * builds the activity through its whole lifecycle and selects tab 2. It returns the controller so
 * a test can pause and resume the screen later. Rows of rv_mine are looked up by adapter position
 * once they are bound: row 0 is the header holding the coupon, combo and balance entries, and the
 * menu rows follow it. Gated entries open AccountLoginActivity while no token is stored. The
 * balance entry depends on MainMineAdapter.mediumId, which the tab reloads on resume.
 */
package com.parking.yobo.ui.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.main.adapter.MainMineAdapter
import com.parking.yobo.ui.account.AccountLoginActivity
import com.parking.yobo.ui.balance.BalanceActivity
import com.parking.yobo.ui.balance.BalanceCardAddActivity
import com.parking.yobo.ui.balance.PHONE
import com.parking.yobo.ui.balance.openAccount
import com.parking.yobo.ui.park.ParkComboListActivity
import com.parking.yobo.ui.car.CarListActivity
import com.parking.yobo.ui.coupon.CouponListActivity
import com.parking.yobo.ui.mine.MineInfoActivity
import com.parking.yobo.ui.pay.PayRecordListActivity
import com.parking.yobo.ui.setting.SettingListActivity
import com.parking.yobo.view.ShareMenuDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MainMineFragmentTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    /**
     * The controller is returned instead of the activity so a test can drive pause and resume on
     * the same screen.
     */
    private fun openMine() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        it.get().findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
    }

    /** The mine list's row at adapter position [pos]: 0 the header menu, then the menu rows. */
    private fun row(activity: MainActivity, pos: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_mine)
        TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Pops the next started intent's class name, or gives null if nothing started, so each click
     * is checked on its own.
     */
    private fun started(activity: MainActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun loggedOutShowsTheLoginHintAndGatedRowsOpenLogin() {
        val activity = openMine().get()
        // With no session, the name line shows the login prompt.
        assertEquals("登录/注册", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        row(activity, 1).performClick()
        // Menu row 1 asks for login with request code 10000, the same code the home menu uses.
        shadowOf(activity).nextStartedActivityForResult.let {
            assertEquals(AccountLoginActivity::class.java.name, it.intent.component!!.className)
            assertEquals(10000, it.requestCode)
        }
        // The combo entry in the header is gated too, but it opens login with a plain start.
        row(activity, 0).findViewById<View>(R.id.llt_combo).performClick()
        assertEquals(AccountLoginActivity::class.java.name, started(activity))
        // settings needs no login
        row(activity, 4).performClick()
        assertEquals(SettingListActivity::class.java.name, started(activity))
    }

    @Test
    fun loggedInShowsTheCachedUserAndTheMenuOpensItsScreens() {
        val user = TestSupport.login(PHONE)
        val controller = openMine()
        val activity = controller.get()
        // The ID line fills in once the user is loaded, so waiting on it also makes the name check
        // valid; a null name shows the placeholder text.
        TestSupport.waitUntil { activity.findViewById<TextView>(R.id.tv_id).text.toString() == "ID：${user.id}" }
        assertEquals(user.name ?: "未设置昵称", activity.findViewById<TextView>(R.id.tv_name).text.toString())

        row(activity, 1).performClick()
        assertEquals(CarListActivity::class.java.name, started(activity))
        row(activity, 2).performClick()
        assertEquals(PayRecordListActivity::class.java.name, started(activity))
        row(activity, 3).performClick()
        // Row 3 only shows the function_undeveloped toast.
        assertEquals(activity.getString(R.string.function_undeveloped), ShadowToast.getTextOfLatestToast())
        row(activity, 0).findViewById<View>(R.id.llt_coupon).performClick()
        assertEquals(CouponListActivity::class.java.name, started(activity))
        row(activity, 0).findViewById<View>(R.id.llt_combo).performClick()
        assertEquals(ParkComboListActivity::class.java.name, started(activity))
        // a new user has no account yet: the balance entry opens the form that opens one
        val adapter = activity.findViewById<RecyclerView>(R.id.rv_mine).adapter as MainMineAdapter
        // mediumId turns non-null once the account state has loaded, even for a user without an
        // account, so the click below sees the loaded state.
        TestSupport.waitUntil { adapter.mediumId != null }
        row(activity, 0).findViewById<View>(R.id.llt_amount).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(BalanceCardAddActivity::class.java.name, it.component!!.className)
            // INTENT_TYPE 0 selects the form's account-opening mode for this entry.
            assertEquals(0, it.getIntExtra(BalanceCardAddActivity.INTENT_TYPE, 0))
        }
        // once it is opened, the tab reloads the state on resume and the entry opens the overview
        val mediumId = openAccount()
        // The activity is paused and resumed but not rebuilt, so the same adapter instance must
        // pick up the new mediumId.
        controller.pause().resume()
        TestSupport.waitUntil { adapter.mediumId == mediumId }
        row(activity, 0).findViewById<View>(R.id.llt_amount).performClick()
        // With an account present, the balance entry hands its mediumId to BalanceActivity.
        assertEquals(mediumId, shadowOf(activity).nextStartedActivity.getStringExtra(BalanceActivity.INTENT_MEDIUM_ID))
        activity.findViewById<View>(R.id.iv_avatar).performClick()
        assertEquals(MineInfoActivity::class.java.name, started(activity))
        // Row 5 shows a ShareMenuDialog instead of starting a screen.
        row(activity, 5).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ShareMenuDialog && ShadowDialog.getLatestDialog().isShowing)
    }
}
