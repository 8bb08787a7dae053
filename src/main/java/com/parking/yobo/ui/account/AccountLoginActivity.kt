/*
 * Runs the login screen, which offers password login, SMS verification-code login and WeChat OAuth
 * login, each ending in handleLoginToken. The tab listener sets loginMode, which is shared state:
 * it picks the visible fields in updateModeUi, the enable rule in updateLoginButton, the request
 * map built on click, and the endpoint in submitLogin. The text watchers copy the inputs into
 * phone, code and password, so the button state follows the typing. WeChat login is split in two:
 * a click sends the OAuth request, and the result comes back later as a WechatAuthEvent that leads
 * to loginWithWechatCode.
 */
package com.parking.yobo.ui.account

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.dorrovo.common.activity.BaseActivity
import app.cache.CacheStore
import lib.session.SessionManager
import app.util.ApiClient
import app.util.GsonHolder
import app.log.Logger
import com.dorrovo.common.utils.TimeCountDownUtil
import app.util.isHidden
import com.dorrovo.view.ClearEditText
import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import app.config.ResourceIds
import app.api.AccountApi
import app.config.WxConfig
import com.parking.yobo.event.WechatAuthEvent
import com.parking.yobo.ui.account.bean.LoginBean
import com.parking.yobo.ui.account.bean.UserInfoBean
import app.ui.theme.applyIosTheme
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录界面
 */
class AccountLoginActivity : BaseActivity() {
    // 0:密码登录，1:验证码登录
    private var loginMode = 0

    /**
     * Created on first use through ApiClient, then reused by all three login calls and by the
     * verify-code request.
     */
    val apiService: AccountApi by lazy {
        ApiClient.create(AccountApi::class.java)
    }
    /**
     * The lazy instance is created the first time it is used, which is on a WeChat click or, if
     * none came, in onDestroy when unregisterApp touches it.
     */
    val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, false)
    }

    override fun getLayoutId() = R.layout.account_activity_login

    override fun hasTransparentStatus() = true

    override fun hasEvent() = true

    override fun initViews() {
        applyIosTheme(tintColor = resources.getColor(R.color.white))
        findViewById<TextView>(ResourceIds.tv_code).setOnClickListener { requestVerifyCode() }
        findViewById<TextView>(ResourceIds.tv_toolbar_back).setOnClickListener {
            // The result with code 10086 is handled in onActivityResult, where RESULT_OK also
            // closes this screen.
            startActivityForResult(Intent(this, AccountRegisterActivity::class.java), 10086)
        }
        findViewById<TextView>(ResourceIds.tv_toolbar_next).setOnClickListener { finish() }
        findViewById<TabLayout>(ResourceIds.tab_layout).run {
            // The listener is added before the tabs, so the first addTab, which TabLayout selects
            // by itself, calls onTabSelected and sets up the password-mode layout at start.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab != null) {
                        // Reads the Int tag given to each tab below: 0 for password and 1 for
                        // code, which matches the loginMode values.
                        loginMode = tab.tag as Int
                        updateModeUi()
                        updateLoginButton()
                    }
                }
            })
            addTab(
                    findViewById<TabLayout>(ResourceIds.tab_layout).newTab()
                            .setTag(0)
                            .setText(R.string.account_login_tab_pwd)
            )
            addTab(
                    findViewById<TabLayout>(ResourceIds.tab_layout).newTab()
                            .setTag(1)
                            .setText(R.string.account_login_tab_code)
            )
        }
        findViewById<TextView>(ResourceIds.tv_forget).setOnClickListener {
            if (loginMode == 0) {
                startActivity(Intent(this, AccountForgetActivity::class.java))
            }
        }
        findViewById<TextView>(ResourceIds.tv_login).setOnClickListener {
            // Each request map has the phone plus the field for the current mode. The values are
            // read straight from the views, not from the cached fields.
            val params = if (loginMode == 0) {
                mapOf<String, Any>(
                        "phone" to findViewById<ClearEditText>(ResourceIds.et_phone).text.toString(),
                    "password" to findViewById<ClearEditText>(ResourceIds.et_pwd).text.toString()
                )
            } else {
                mapOf<String, Any>(
                        "phone" to findViewById<ClearEditText>(ResourceIds.et_phone).text.toString(),
                    "code" to findViewById<ClearEditText>(ResourceIds.et_code).text.toString()
                )
            }
            submitLogin(params)
        }

        findViewById<ClearEditText>(ResourceIds.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This cached copy is only used for the button's enabled state. It becomes null
                // only if the listener receives a null sequence.
                phone = s?.toString()
                updateLoginButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        findViewById<ClearEditText>(ResourceIds.et_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                code = s?.toString()
                updateLoginButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        findViewById<ClearEditText>(ResourceIds.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                password = s?.toString()
                updateLoginButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // The eye toggle is shown here, before any tab is chosen, and later its visibility is set
        // again by updateModeUi.
        findViewById<ImageView>(ResourceIds.iv_eye).apply {
            visibility = View.VISIBLE
            // The state is local to this click closure: 0 means the password is masked, which is
            // the start, and 1 means plain text. The first click reveals the password.
            var state = 0
            setOnClickListener {
                if (state == 0) {
                    state = 1
                    setImageResource(R.mipmap.account_register_eye)
                    this@AccountLoginActivity.findViewById<ClearEditText>(ResourceIds.et_pwd)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    state = 0
                    setImageResource(R.mipmap.account_register_close_eye)
                    this@AccountLoginActivity.findViewById<ClearEditText>(ResourceIds.et_pwd)?.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        }
        // If a countdown under this class's simple name is already running, startCountDown is
        // called with the same key so that its callback keeps the code button's label and enabled
        // state up to date.
        if (TimeCountDownUtil.isCountingDown(AccountLoginActivity::class.java.simpleName)) {
            startCountDown()
        }
        findViewById<ImageView>(ResourceIds.iv_wechat).setOnClickListener {
            // The dialog cannot be cancelled, so it stays until onWechatAuthEvent dismisses it or
            // a wechat login finishes.
            showLoadingDialog(cancelable = false)
            WXEntryActivity.sendOauthRequest(wxApi)
        }
    }

    @SuppressLint("CheckResult")
    fun loginWithWechatCode(wxCode: String) {
        // A new random UUID is sent as machine_code on each call. subscribeOn puts the request on
        // the IO scheduler, whatever its place in the chain, and the callbacks run on the main
        // thread.
        apiService.loginWithWechat(
            ApiClient.createBody(mapOf(
                "code" to wxCode,
                "machine_code" to UUID.randomUUID().toString()
            ))
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ it: LoginBean ->
                if (it.rt_code != 0) {
                    // A server-side failure (rt_code not 0) shows the server's message. The
                    // loading dialog is dismissed later by the completion callback.
                    Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                } else {
                    it.data?.token?.let { token -> handleLoginToken(token) }
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
                Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_SHORT).show()
            }, {
                dismissLoadingDialog()
            })
    }

    /**
     * Picks the endpoint by loginMode at call time. The click handler has built params for the
     * same mode, so the map and the endpoint agree.
     */
    @SuppressLint("CheckResult")
    fun submitLogin(params: Map<String, Any>) {
        showLoadingDialog(cancelable = false)
        (if (loginMode == 1) {
            apiService.loginWithVerifyCode(ApiClient.createBody(params))
        } else {
            apiService.loginWithPassword(ApiClient.createBody(params))
        }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ it: LoginBean ->
                if (it.rt_code != 0) {
                    Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                } else {
                    it.data?.token?.let { token -> handleLoginToken(token) }
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
                Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_SHORT).show()
            }, {
                dismissLoadingDialog()
            })
    }

    /**
     * Decodes the segment before the first '.' of the token (or the whole token if it has no '.')
     * from Base64, and parses it as JSON into UserInfoBean. The user is cached under "user_info",
     * and the raw token goes to SessionManager before sync is called.
     */
    fun handleLoginToken(userToken: String) {
        val info = Base64.decode(userToken.split(".")[0].toByteArray(Charsets.UTF_8),
            Base64.DEFAULT)
        val user = GsonHolder.getGson().fromJson(
            String(info, Charsets.UTF_8),
            UserInfoBean::class.java
        )
        CacheStore.put(this, "user_info", user)
        SessionManager.token = userToken
        SessionManager.sync()

        // If is_set_pwd is 0, AccountSetPasswordActivity is opened and the hint toast is picked.
        // Any other value picks the success toast. In both cases this screen reports RESULT_OK and
        // finishes.
        var messageRes = if (user.is_set_pwd != 0) {
            R.string.account_login_success
        } else {
            startActivity(Intent(this, AccountSetPasswordActivity::class.java))
            R.string.account_set_password_first_hint
        }
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * These are written only by the text watchers in initViews and read only by updateLoginButton.
     */
    private var phone: String? = null
    private var code: String? = null
    private var password: String? = null

    /**
     * Gives et_phone a right margin equal to tv_code's width, so the phone field does not lie
     * under the code button. For example, a visible tv_code 240 px wide gives a margin of 240. A
     * hidden tv_code gives 0. A missing tv_code also gives 0, because the width falls back to 0.
     */
    fun adjustPhoneMargin() {
        val width = if (findViewById<TextView>(ResourceIds.tv_code)?.let { !it.isHidden } != false) {
            findViewById<TextView>(ResourceIds.tv_code)?.width ?: 0
        } else 0
        findViewById<ClearEditText>(ResourceIds.et_phone)?.run {
            // The margin is only set when the phone field sits in a RelativeLayout. Other parent
            // layouts are left alone.
            if (layoutParams is RelativeLayout.LayoutParams) {
                (layoutParams as RelativeLayout.LayoutParams).setMargins(
                    0, 0, width, 0)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestVerifyCode() {
        // Returns quietly if et_phone cannot be found. An empty number shows a prompt and sends no
        // request.
        val phone = findViewById<ClearEditText>(ResourceIds.et_phone)?.let { it.text.toString() } ?: return
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.account_include_input_phone, Toast.LENGTH_SHORT).show()
            return
        }
        // Unlike the login calls, this dialog keeps the default cancelable setting.
        showLoadingDialog()
        apiService.getVerifyCode(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it.rt_code != 0) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT)
                                .show()
                    } else {
                        // The countdown starts only after the server accepts the request (rt_code
                        // 0), so a refused send leaves the button enabled.
                        startCountDown()
                        Toast.makeText(this, R.string.account_include_input_send_code, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    // A network error only logs and closes the dialog. No toast is shown here.
                    Logger.logError(it)
                    dismissLoadingDialog()
                }, {
                    dismissLoadingDialog()
                })
    }

    /**
     * Enabled only when the phone and the current mode's second field are both non-empty. For
     * example, in mode 1 with a phone typed in but an empty code, the button stays disabled.
     */
    fun updateLoginButton() {
        findViewById<TextView?>(ResourceIds.tv_login)?.apply {
            isEnabled = if (loginMode == 0) {
                !(TextUtils.isEmpty(phone) || TextUtils.isEmpty(password))
            } else {
                !(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code))
            }
        }
    }

    /**
     * Switches the background and swaps the code and password rows. The eye and the code button
     * are shown only in their own mode, and tv_forget gets a text that fits the mode.
     */
    fun updateModeUi() {
        if (loginMode == 0) {
            findViewById<ImageView?>(ResourceIds.iv_bg)?.setImageResource(R.mipmap.account_login_password_bg)
            findViewById<RelativeLayout?>(ResourceIds.rlt_code)?.visibility = View.GONE
            findViewById<RelativeLayout?>(ResourceIds.rlt_pwd)?.visibility = View.VISIBLE
            findViewById<ImageView?>(ResourceIds.iv_eye)?.visibility = View.VISIBLE
            findViewById<TextView?>(ResourceIds.tv_code)?.visibility = View.GONE
            findViewById<TextView?>(ResourceIds.tv_forget)?.setText(R.string.account_login_forget)
        } else {
            findViewById<ImageView?>(ResourceIds.iv_bg)?.setImageResource(R.mipmap.account_login_code_bg)
            findViewById<RelativeLayout?>(ResourceIds.rlt_code)?.visibility = View.VISIBLE
            findViewById<RelativeLayout?>(ResourceIds.rlt_pwd)?.visibility = View.GONE
            findViewById<ImageView?>(ResourceIds.iv_eye)?.visibility = View.GONE
            findViewById<TextView?>(ResourceIds.tv_code)?.visibility = View.VISIBLE
            findViewById<TextView?>(ResourceIds.tv_forget)?.setText(R.string.account_login_hint)
        }
        // Posting puts off the margin fix until the view has been laid out, so tv_code's width and
        // visibility are up to date when adjustPhoneMargin reads them.
        findViewById<TextView?>(ResourceIds.tv_code)?.post {
            adjustPhoneMargin()
        }
    }

    fun startCountDown() {
        // The callback receives the remaining seconds and a finished flag. While counting, the
        // button is disabled and shows the seconds formatted into its disabled label. When
        // finished, it is enabled again with its normal label.
        TimeCountDownUtil.startCountDown(AccountLoginActivity::class.java.simpleName) { second, isFinish ->
            if (isFinish) {
                findViewById<TextView?>(ResourceIds.tv_code)?.isEnabled = true
                findViewById<TextView?>(ResourceIds.tv_code)?.setText(R.string.account_include_code)
            } else {
                findViewById<TextView?>(ResourceIds.tv_code)?.isEnabled = false
                findViewById<TextView?>(ResourceIds.tv_code)?.apply {
                    text = String.format(resources.getString(R.string.account_include_code_disabled), second)
                }
            }
            // The label's width changes with its text, so the phone field's margin is worked out
            // again on each tick.
            adjustPhoneMargin()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the register screen started with 10086 passes success on to this
        // screen's caller.
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because wxApi is lazy, this creates the WeChat API object here if no WeChat login was
        // started.
        wxApi.unregisterApp()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatAuthEvent(event: WechatAuthEvent) {
        // A null code means there is nothing to exchange, so only the loading dialog shown by the
        // WeChat click is closed. Otherwise the code is sent to the server.
        event.code?.let { loginWithWechatCode(it) } ?: dismissLoadingDialog()
    }

    companion object

}
