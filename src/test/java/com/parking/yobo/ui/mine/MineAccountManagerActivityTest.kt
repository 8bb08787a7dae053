/*
 * Covers the account-management screen's five rows: the hints each row takes from the cached user,
 * the screens the rows open, and binding and unbinding WeChat. Every launch is added to
 * controllers so tearDown can pause, stop and destroy it. The WeChat tests check the outcome in
 * two places, the user_info entry in CacheStore and the row hint, and poll both because the
 * server's reply arrives later. A token's first dot-separated segment decodes as Base64 JSON of
 * the user, and the tests read the binding flag from it.
 */
package com.parking.yobo.ui.mine

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountApi
import app.cache.CacheStore
import app.util.ApiClient
import app.util.GsonHolder
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.account.AccountBindingPhoneActivity
import com.parking.yobo.ui.account.AccountSetPasswordActivity
import com.parking.yobo.ui.account.WechatReply
import com.parking.yobo.ui.account.bean.UserInfoBean
import lib.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MineAccountManagerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Screens subscribed to WeChat's reply; destroyed after each test so none outlives it. */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    @After
    fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    private fun launch() =
        Robolectric.buildActivity(MineAccountManagerActivity::class.java).setup().also { controllers += it }.get()

    private fun row(activity: MineAccountManagerActivity, pos: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun hint(activity: MineAccountManagerActivity, pos: Int) = row(activity, pos).findViewById<TextView>(R.id.tv_hint).text.toString()

    /**
     * The user cached under user_info; the !! fails the test if none is stored.
     */
    private fun cachedUser() = CacheStore.get(app, "user_info", UserInfoBean::class.java)!!

    @Test
    fun overviewRowsFollowTheCachedUserAndOpenTheirScreens() {
        val user = TestSupport.login("13700000001")
        val activity = launch()
        // Row 0 shows YB plus the user id, row 2 the login phone and row 3 an empty hint; rows 1
        // and 4 hold the unset password and the WeChat bind prompt.
        assertEquals(listOf("YB${user.id}", "未设置", "13700000001", "", "去绑定"), (0..4).map { hint(activity, it) })
        row(activity, 1).performClick()
        assertEquals(AccountSetPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        row(activity, 2).performClick()
        val phoneInfo = shadowOf(activity).nextStartedActivity
        assertEquals(MinePhoneInfoActivity::class.java.name, phoneInfo.component!!.className)

        // the bound phone's screen offers to replace it
        val info = Robolectric.buildActivity(MinePhoneInfoActivity::class.java, phoneInfo).setup().get()
        assertEquals("13700000001", info.findViewById<TextView>(R.id.tv_phone).text.toString())
        info.findViewById<View>(R.id.tv_submit).performClick()
        val replace = shadowOf(info).nextStartedActivity
        assertEquals(AccountBindingPhoneActivity::class.java.name, replace.component!!.className)
        // Type 1 opens the binding screen to replace the bound phone instead of adding one.
        assertEquals(1, replace.getIntExtra(AccountBindingPhoneActivity.INTENT_TYPE_KEY, 0))
    }

    @Test
    fun bindWechatWithTheCodeWeChatAnswers() {
        TestSupport.login()
        val activity = launch()
        row(activity, 4).performClick()
        WechatReply.assertAuthRequested(activity)
        WechatReply.deliver("wx-bind-1")
        // The cache is checked first, then the hint, since the row only changes after the cached
        // user does.
        TestSupport.waitUntil { cachedUser().is_bind_wechat == 1 }
        TestSupport.waitUntil { hint(activity, 4) == "解除绑定" }
        // the new token carries the binding
        val head = String(Base64.decode(SessionManager.token.split(".")[0], Base64.DEFAULT))
        // Only segment 0 is decoded with Base64.DEFAULT and parsed as UserInfoBean to read
        // is_bind_wechat.
        assertEquals(1, GsonHolder.getGson().fromJson(head, UserInfoBean::class.java).is_bind_wechat)
    }

    @Test
    fun unbindWechatAfterConfirming() {
        val api = ApiClient.create(AccountApi::class.java)
        // Logging in through WeChat yields a user who starts out bound.
        val token = api.loginWithWechat(ApiClient.createBody(mapOf("code" to "wx-2"))).blockingFirst().data!!.token!!
        // The session and the cached user are set by hand from the WeChat token, so the screen
        // opens with the bound flag.
        SessionManager.token = token
        CacheStore.put(app, "user_info", GsonHolder.getGson().fromJson(
            String(Base64.decode(token.split(".")[0], Base64.DEFAULT)), UserInfoBean::class.java))
        val activity = launch()
        assertEquals("解除绑定", hint(activity, 4))
        row(activity, 4).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { cachedUser().is_bind_wechat == 0 }
        TestSupport.waitUntil { hint(activity, 4) == "去绑定" }
    }
}
