/*
 * Runs the phone-binding screen, where the user enters a phone number and a verification code,
 * either to bind a phone or, when intentType is 1, to replace one. initViews reads the intent type
 * and wires the text watchers and buttons. sendVerifyCode requests a code and starts the countdown
 * that locks the code button. submitBinding posts phone and code to the endpoint chosen by
 * intentType. On success, handleLoginToken decodes user info from the returned token, caches it
 * with the token and closes the screen with RESULT_OK.
 */
package com.parking.yobo.ui.account

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.dorrovo.common.utils.TimeCountDownUtil
import com.dorrovo.view.ClearEditText
import com.parking.yobo.R
import app.api.AccountApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.ui.account.bean.LoginBean
import com.parking.yobo.ui.account.bean.UserInfoBean
import com.parking.yobo.ui.account.bean.VerifyCodeBean

import app.cache.CacheStore
import lib.session.SessionManager
import app.util.ApiClient
import app.util.GsonHolder
import app.log.Logger
import app.util.isHidden

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import `in`.srain.cube.views.ptr.PtrFrameLayout

class AccountBindingPhoneActivity : BaseDesignPullRefreshActivity() {

    companion object {
        /**
         * Int extra: 1 selects replace mode (replace title and updatePhone); any other value,
         * including a missing extra read as 0, selects binding mode.
         */
        const val INTENT_TYPE_KEY = "intent_type"
    }

    private val iAccountApiService: AccountApi by lazy {
        ApiClient.create(AccountApi::class.java) }

    private var intentType = 0
    /**
     * Mirrors of the two input fields, kept only to decide whether submit is enabled;
     * submitBinding reads the fields directly instead.
     */
    private var phone: String? = null
    private var code: String? = null

    override fun getLayoutId(): Int = R.layout.account_activity_binding_phone

    override fun getToolbarTitle(): String = getString(
        if (intentType == 1) R.string.account_binding_phone_replace_title
        else R.string.account_binding_phone_toolbar_title
    )

    override fun getPtrFrameLayout(): PtrFrameLayout? = null

    override fun initViews() {
        intentType = intent.getIntExtra(INTENT_TYPE_KEY, 0)

        findViewById<TextView>(R.id.tv_code).setOnClickListener { sendVerifyCode() }

        findViewById<RelativeLayout>(R.id.rlt_pwd).isHidden = true

        findViewById<ClearEditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phone = s?.toString()
                updateSubmitState()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        findViewById<ClearEditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                code = s?.toString()
                updateSubmitState()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<TextView>(R.id.tv_submit).setOnClickListener { submitBinding() }

        // Width is only known after layout, so the margin is set once on the first pass and the
        // listener removes itself; countdown ticks handle later width changes.
        findViewById<TextView>(R.id.tv_code).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<TextView>(R.id.tv_code)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                updateCodeButtonMargin()
            }
        })

        // The countdown is looked up by this class's simple name, so a new instance of the screen
        // re-attaches its button updates to one already running.
        if (TimeCountDownUtil.isCountingDown(this.javaClass.simpleName)) startCountDown()
    }

    // Keeps the phone input from running under the visible code button.
    private fun updateCodeButtonMargin() {
        // A hidden or missing button gives width 0, which clears the margin; a visible button 240
        // px wide gives a 240 px right margin on the phone field.
        val width = findViewById<TextView>(R.id.tv_code)?.takeIf {
            !it.isHidden
        }?.width ?: 0
        val params = findViewById<ClearEditText>(R.id.et_phone)?.layoutParams
        if (params is RelativeLayout.LayoutParams) {
            params.setMargins(0, 0, width, 0)
        }
    }

    private fun sendVerifyCode() {
        // Returns without a message if the field isn't found; an empty number instead shows a
        // toast.
        val phone = findViewById<ClearEditText>(R.id.et_phone)?.let { it.text.toString() } ?: return
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.account_include_input_phone, Toast.LENGTH_LONG).show()
            return
        }
        showLoadingDialog()
        // The loading dialog closes in the error or completion callback. A nonzero rt_code shows
        // the server's msg and leaves the countdown unstarted, so the button stays usable.
        iAccountApiService.getVerifyCode(phone)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: VerifyCodeBean ->
                if (response.rt_code != 0) {
                    Toast.makeText(this, response.msg, Toast.LENGTH_LONG).show()
                } else {
                    startCountDown()
                    Toast.makeText(this, R.string.account_include_input_send_code, Toast.LENGTH_LONG).show()
                }
            }, { t: Throwable? ->
                Logger.logError(t)
                dismissLoadingDialog()
            }, { dismissLoadingDialog() })
    }

    private fun updateSubmitState() {
        // Both values must be non-empty; whitespace-only input still counts as filled.
        val enabled = !phone.isNullOrEmpty() && !code.isNullOrEmpty()
        findViewById<TextView>(R.id.tv_submit)?.isEnabled = enabled
    }

    private fun startCountDown() {
        // Called on each tick. While running, the button is disabled and shows secondsLeft through
        // the format string; when finished, it is re-enabled with its normal label. The margin is
        // recomputed because the label's width changes.
        TimeCountDownUtil.startCountDown(this.javaClass.simpleName) { secondsLeft, finished ->
            if (finished) {
                findViewById<TextView>(R.id.tv_code)?.isEnabled = true
                findViewById<TextView>(R.id.tv_code)?.setText(R.string.account_include_code)
            } else {
                findViewById<TextView>(R.id.tv_code)?.isEnabled = false
                findViewById<TextView>(R.id.tv_code)?.text = String.format(resources.getString(R.string.account_include_code_disabled), secondsLeft)
            }
            updateCodeButtonMargin()
        }
    }

    @SuppressLint("CheckResult")
    private fun submitBinding() {
        // Not cancelable, so the dialog can't be dismissed while the request runs; it closes in
        // the error or completion callback.
        showLoadingDialog(cancelable = false)
        val phone = findViewById<ClearEditText>(R.id.et_phone).text.toString()
        val code = findViewById<ClearEditText>(R.id.et_code).text.toString()
        val params = mapOf("phone" to phone, "code" to code)
        // Both endpoints receive the same body built from the phone and code map.
        val observable =
            if (intentType == 1) iAccountApiService.updatePhone(ApiClient.createBody(params))
            else iAccountApiService.registerByPhone(ApiClient.createBody(params))
        observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: LoginBean ->
                if (response.rt_code != 0) {
                    Toast.makeText(this, response.msg, Toast.LENGTH_LONG).show()
                } else {
                    // A success response without data or token does nothing beyond closing the
                    // dialog on completion.
                    response.data?.token?.let { handleLoginToken(it) }
                }
            }, { t ->
                dismissLoadingDialog()
                Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_SHORT).show()
                Logger.logError(t)
            }, { dismissLoadingDialog() })
    }

    // The first dot-separated part of the token holds the user info as Base64 encoded JSON.
    private fun handleLoginToken(token: String) {
        // Only the part before the first dot is decoded; for "a.b.c" that is "a". An exception
        // thrown here ends the subscription through its error callback, which shows the
        // request-error toast.
        val json = String(Base64.decode(token.split(".")[0].toByteArray(), Base64.DEFAULT))
        val user = GsonHolder.getGson().fromJson(json, UserInfoBean::class.java)
        // User info and token are stored before setResult and finish, so the calling screen can
        // read them once it gets RESULT_OK.
        CacheStore.put(this, "user_info", user)
        SessionManager.token = token
        Toast.makeText(this, R.string.account_binding_phone_success, Toast.LENGTH_LONG).show()
        setResult(RESULT_OK)
        finish()
    }

}
