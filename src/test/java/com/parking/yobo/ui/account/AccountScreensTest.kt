/*
 * Exercises the account screens beyond login, each against a freshly reset StandInServer:
 * registering, resetting and first setting a password, and binding then replacing a phone. Shared
 * helpers type a phone, request its SMS code and copy the issued code from StandInServer into
 * et_code. Another helper then waits for the screen to finish with RESULT_OK and a given toast.
 * Outcomes are checked both in the cached user_info and by calling AccountApi directly, for
 * example a password login that returns rt_code 0.
 */
package com.parking.yobo.ui.account

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.api.AccountApi
import app.cache.CacheStore
import app.util.ApiClient
import com.dorrovo.view.ClearEditText
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.account.bean.UserInfoBean
import lib.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.server.StandInServer

/** Register, reset password, set the first password, bind or replace the phone. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13900000002"

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    private fun text(a: Activity, id: Int, value: String) = a.findViewById<ClearEditText>(id).setText(value)

    private fun click(a: Activity, id: Int) = a.findViewById<TextView>(id).performClick()

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun cachedUser() = CacheStore.get(app, "user_info", UserInfoBean::class.java)

    /** Types [number] and the code the stand-in sent to it. */
    private fun phoneAndCode(a: Activity, number: String) {
        text(a, R.id.et_phone, number)
        click(a, R.id.tv_code)
        // Waiting for the sent toast ensures the server has issued a code before lastVerifyCode
        // reads it.
        TestSupport.waitUntil { toast() == "验证码已发送" }
        text(a, R.id.et_code, StandInServer.lastVerifyCode(number))
    }

    private fun finished(a: Activity, message: String) {
        TestSupport.waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(message, toast())
    }

    /**
     * Calls the API without any screen, so a password change is confirmed on the server side.
     */
    private fun passwordLogin(number: String, password: String) = ApiClient.create(AccountApi::class.java)
        .loginWithPassword(ApiClient.createBody(mapOf("phone" to number, "password" to password))).blockingFirst()

    @Test
    fun registerLogsTheNewUserInAndAsksForAPassword() {
        val activity = Robolectric.buildActivity(AccountRegisterActivity::class.java).setup().get()
        phoneAndCode(activity, phone)
        click(activity, R.id.tv_register)
        finished(activity, "登录成功，请设置登录密码")
        // As with code login, a brand-new user is sent on to set a password.
        assertEquals(AccountSetPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(SessionManager.isLoggedIn())
        assertEquals(phone, cachedUser()!!.phone)
    }

    @Test
    fun resetPasswordWithTheSmsCode() {
        // The account has to exist before its password can be reset, so a code login creates it.
        // The session is then cleared to test the logged-out flow.
        TestSupport.login(phone)
        SessionManager.clear()
        val activity = Robolectric.buildActivity(AccountForgetActivity::class.java).setup().get()
        phoneAndCode(activity, phone)
        text(activity, R.id.et_pwd, "newpass")
        click(activity, R.id.tv_submit)
        finished(activity, "密码设置成功")
        assertEquals(0, passwordLogin(phone, "newpass").rt_code)
    }

    @Test
    fun setFirstPasswordSendsTheTokenAndMarksThePasswordSet() {
        TestSupport.login(phone)
        val activity = Robolectric.buildActivity(AccountSetPasswordActivity::class.java).setup().get()
        // An empty password fails locally with a toast and leaves the screen open.
        click(activity, R.id.tv_submit)
        assertEquals("请输入密码", toast())
        text(activity, R.id.et_pwd, "first1")
        click(activity, R.id.tv_submit)
        finished(activity, "密码设置成功")
        assertEquals(1, cachedUser()!!.is_set_pwd)
        assertEquals(0, passwordLogin(phone, "first1").rt_code)
    }

    @Test
    fun bindAPhoneToAWechatUserThenReplaceIt() {
        val api = ApiClient.create(AccountApi::class.java)
        // Only the token is stored here. The user_info that the assertions read is written by the
        // binding screen.
        SessionManager.token = api.loginWithWechat(ApiClient.createBody(mapOf("code" to "wx-9"))).blockingFirst().data!!.token!!
        val bind = Robolectric.buildActivity(AccountBindingPhoneActivity::class.java).setup().get()
        phoneAndCode(bind, phone)
        click(bind, R.id.tv_submit)
        finished(bind, "手机号绑定成功")
        assertEquals(phone, cachedUser()!!.phone)
        assertEquals(1, cachedUser()!!.is_bind_wechat)

        // INTENT_TYPE_KEY set to 1 switches the same screen to replacing the bound phone, as the
        // toolbar title check confirms.
        val intent = Intent(app, AccountBindingPhoneActivity::class.java).putExtra(AccountBindingPhoneActivity.INTENT_TYPE_KEY, 1)
        val replace = Robolectric.buildActivity(AccountBindingPhoneActivity::class.java, intent).setup().get()
        assertEquals("更换手机号", replace.mTvToolbarTitle!!.text.toString())
        phoneAndCode(replace, "13900000003")
        click(replace, R.id.tv_submit)
        finished(replace, "手机号绑定成功")
        // The cached user now carries the replacement number.
        assertEquals("13900000003", cachedUser()!!.phone)
    }
}
