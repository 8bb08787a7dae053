/*
 * Drives AccountLoginActivity through password, SMS-code and WeChat login against a freshly reset
 * StandInServer. Each test launches the screen, fills the ClearEditText fields and clicks login.
 * It then pumps the looper with TestSupport.waitUntil until the screen finishes or a toast
 * appears. Last, it checks the result code, the toast, SessionManager's login state and the user
 * cached under user_info. Launched screens are collected in controllers so that tearDown can
 * destroy them after every test.
 */
package com.parking.yobo.ui.account

import android.app.Activity
import android.widget.TextView
import app.api.AccountApi
import app.cache.CacheStore
import app.util.ApiClient
import com.dorrovo.view.ClearEditText
import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.account.bean.UserInfoBean
import com.tencent.mm.opensdk.modelbase.BaseResp
import lib.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import stub.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountLoginActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13900000001"

    /** Screens subscribed to WeChat's reply; destroyed after each test so none outlives it. */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    @After
    fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    private fun launch(): AccountLoginActivity =
        Robolectric.buildActivity(AccountLoginActivity::class.java).setup().also { controllers += it }.get()

    private fun text(a: Activity, id: Int, value: String) = a.findViewById<ClearEditText>(id).setText(value)

    private fun cachedUser() = CacheStore.get(app, "user_info", UserInfoBean::class.java)

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** A user with a password, logged out again. */
    private fun userWithPassword(password: String) {
        // The code login stores a token first, so the setPassword call below runs under that
        // session. Clearing it afterwards leaves an account that has a password on the server
        // while the app is logged out.
        TestSupport.login(phone)
        ApiClient.create(AccountApi::class.java).setPassword(ApiClient.createBody(mapOf("password" to password))).blockingFirst()
        SessionManager.clear()
    }

    @Test
    fun passwordLoginStoresTheTokenAndTheDecodedUser() {
        userWithPassword("secret1")
        val activity = launch()
        text(activity, R.id.et_phone, phone)
        text(activity, R.id.et_pwd, "secret1")
        activity.findViewById<TextView>(R.id.tv_login).performClick()
        // On success the screen finishes itself, so isFinishing signals that the login round trip
        // and the storing of token and user are done.
        TestSupport.waitUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("登录成功", toast())
        assertTrue(SessionManager.isLoggedIn())
        assertEquals(phone, cachedUser()!!.phone)
        // is_set_pwd reads 1 because userWithPassword gave this account a password before the
        // screen opened.
        assertEquals(1, cachedUser()!!.is_set_pwd)
    }

    @Test
    fun codeLoginCountsDownSixtySecondsAndAsksANewUserToSetAPassword() {
        val activity = launch()
        // Selecting tab index 1 switches the form to SMS-code login before the phone is typed.
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        text(activity, R.id.et_phone, phone)
        val tvCode = activity.findViewById<TextView>(R.id.tv_code)
        tvCode.performClick()
        // Waiting for the button to become disabled waits for the code request to come back and
        // the 60-second countdown to start.
        TestSupport.waitUntil { !tvCode.isEnabled }
        assertEquals("60秒后重发", tvCode.text.toString())
        assertEquals("验证码已发送", toast())

        text(activity, R.id.et_code, StandInServer.lastVerifyCode(phone))
        activity.findViewById<TextView>(R.id.tv_login).performClick()
        TestSupport.waitUntil { activity.isFinishing }
        // A user without a password is sent on to AccountSetPasswordActivity instead of only
        // returning a result.
        assertEquals(AccountSetPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("登录成功，请设置登录密码", toast())
        assertEquals(phone, cachedUser()!!.phone)

        // idleFor advances Robolectric's clock by 61 seconds, one past the countdown, so its last
        // tick re-enables the button and restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(tvCode.isEnabled)
        assertEquals("获取验证码", tvCode.text.toString())
    }

    @Test
    fun wechatLoginSendsTheCodeWeChatAnswersWith() {
        val activity = launch()
        activity.findViewById<android.view.View>(R.id.iv_wechat).performClick()
        // Takes the intent the WeChat SDK started towards WeChat; the test then answers it through
        // WechatReply.
        WechatReply.assertAuthRequested(activity)

        // The entry activity finishes as soon as it has read the reply. The login screen finishes
        // only after its own WeChat login request returns.
        assertTrue(WechatReply.deliver("wx-user-1").isFinishing)
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(SessionManager.isLoggedIn())
        assertEquals(1, cachedUser()!!.is_bind_wechat)
    }

    @Test
    fun aCancelledWechatSignInClosesTheDialogAndLogsNobodyIn() {
        val activity = launch()
        activity.findViewById<android.view.View>(R.id.iv_wechat).performClick()
        // The dialog appears after the WeChat tap and must stay open until an answer arrives.
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A cancel carries no code, only ERR_USER_CANCEL.
        WechatReply.deliver(null, BaseResp.ErrCode.ERR_USER_CANCEL)
        TestSupport.waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(activity.isFinishing)
        assertFalse(SessionManager.isLoggedIn())
    }

    @Test
    fun wrongPasswordOrCodeShowsTheServerMessageAndStoresNoToken() {
        userWithPassword("secret1")
        val activity = launch()
        val login = activity.findViewById<TextView>(R.id.tv_login)
        text(activity, R.id.et_phone, phone)
        text(activity, R.id.et_pwd, "wrong")
        login.performClick()
        // The expected text is the server's error message, not a local string.
        TestSupport.waitUntil { toast() == "密码错误" }

        // the code tab needs its own field before login is possible again
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // The code tab starts with an empty et_code, so login stays disabled until a code is
        // typed.
        assertFalse(login.isEnabled)
        ApiClient.create(AccountApi::class.java).getVerifyCode(phone).blockingFirst()
        // Picks a code that cannot match the one just issued: 000000, unless that is the real
        // code, in which case 111111.
        text(activity, R.id.et_code, "000000".takeIf { it != StandInServer.lastVerifyCode(phone) } ?: "111111")
        login.performClick()
        TestSupport.waitUntil { toast() == "验证码错误" }
        assertFalse(activity.isFinishing)
        assertFalse(SessionManager.isLoggedIn())
        // A failed attempt must leave nothing cached under user_info.
        assertNull(cachedUser())
    }

    @Test
    fun sendingACodeNeedsAPhone() {
        val activity = launch()
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        activity.findViewById<TextView>(R.id.tv_code).performClick()
        // The empty-phone check is local, so the toast is already there without waiting and the
        // button stays enabled.
        assertEquals("请输入手机号", toast())
        assertTrue(activity.findViewById<TextView>(R.id.tv_code).isEnabled)
    }
}
