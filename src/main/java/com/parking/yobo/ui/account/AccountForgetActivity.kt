/*
 * Runs the password-reset screen, where the user enters a phone number, a verification code and a
 * new password. Text watchers copy each field into properties and enable the submit button only
 * while all three are non-empty. The code button requests an SMS code and, on success, starts a
 * countdown in TimeCountDownUtil keyed by this class's simple name, so initViews can resume a
 * countdown still running from an earlier visit. Both network calls subscribe on the IO scheduler,
 * observe on the main thread, and show the loading dialog until completion or error.
 */
package com.parking.yobo.ui.account

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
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
import app.util.ApiClient
import app.log.Logger
import app.util.isHidden

import `in`.srain.cube.views.ptr.PtrFrameLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 密码重置
 */
class AccountForgetActivity : BaseDesignPullRefreshActivity() {
    /**
     * Lazy, so the Retrofit-style service is created on the first code request or submit, not when
     * the activity is built.
     */
    private val iAccountApiService: AccountApi by lazy { ApiClient.create(AccountApi::class.java) }
    /**
     * These three mirror the inputs on each text change and only feed updateSubmitEnabled; submit
     * reads the EditTexts directly instead.
     */
    private var phone: String? = null// 手机号
    private var code: String? = null// 验证码
    private var pwd: String? = null// 新密码

    /**
     * Returns no pull-refresh frame to the base class for this screen.
     */
    override fun getPtrFrameLayout(): PtrFrameLayout? = null

    override fun getLayoutId(): Int = R.layout.account_activity_forget

    public override fun getToolbarTitle(): String = resources.getString(R.string.account_forget_toolbar_title)

    override fun initViews() {
        // The code button's width is only known after layout, so the phone margin is computed in a
        // one-shot global layout listener.
        findViewById<TextView>(R.id.tv_code).viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val viewTreeObserver = findViewById<TextView>(R.id.tv_code)?.viewTreeObserver
                        // The listener removes itself before adjusting, so later layout passes do
                        // not call adjustPhoneMargin again from here.
                        viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        adjustPhoneMargin()
                    }
                })

        // 获取验证码
        findViewById<TextView>(R.id.tv_code).setOnClickListener { requestVerifyCode() }
        // 手机号输入框
        findViewById<ClearEditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phone = s?.toString()
                updateSubmitEnabled()
            }
        })
        // 验证码输入框
        findViewById<ClearEditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                code = s?.toString()
                updateSubmitEnabled()
            }
        })
        // 密码输入框
        findViewById<ClearEditText>(R.id.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pwd = s?.toString()
                updateSubmitEnabled()
            }
        })
        //是否显示密码
        val eye = findViewById<ImageView>(R.id.iv_eye)
        // This is a local captured by the click lambda, and each tap flips it between 0 and 1.
        var showPassword = 0// 当前状态：0，默认不显示密码；1,显示密码
        eye.setVisibility(View.VISIBLE)
        eye.setOnClickListener {
            if (showPassword == 0) {
                // display password
                showPassword = 1
                eye.setImageResource(R.mipmap.account_register_eye)
                // HideReturnsTransformationMethod shows the password as plain text, while
                // PasswordTransformationMethod below masks it again.
                findViewById<ClearEditText>(R.id.et_pwd)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                // hidden password
                showPassword = 0
                eye.setImageResource(R.mipmap.account_register_close_eye)
                findViewById<ClearEditText>(R.id.et_pwd)?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        // 提交
        findViewById<TextView>(R.id.tv_submit).setOnClickListener { submit() }

        //获取验证码时，页面跳转，不影响倒计时；
        if (TimeCountDownUtil.isCountingDown(javaClass.simpleName)) {//正在倒计时
            // Resuming here makes the code button come back disabled with the remaining seconds
            // instead of re-enabled after navigating away mid-countdown.
            startCountDown()
        }
    }

    /**
     * 调整手机号输入框的长度, 为了保证不遮住获取验证码按钮
     */
    private fun adjustPhoneMargin() {
        // The right margin equals the code button's width, or 0 if the button is missing or
        // hidden. For example, a 240 px wide button gives the phone field a 240 px right margin.
        val marginRight = if (null == findViewById<TextView>(R.id.tv_code) || findViewById<TextView>(R.id.tv_code).isHidden) 0
        else findViewById<TextView>(R.id.tv_code)!!.width

        if (findViewById<ClearEditText>(R.id.et_phone) != null && findViewById<ClearEditText>(R.id.et_phone)!!.layoutParams is RelativeLayout.LayoutParams) {
            val layoutParams = findViewById<ClearEditText>(R.id.et_phone)!!.layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(0, 0, marginRight, 0)
        }
    }

    /**
     * 获取验证码
     */
    private fun requestVerifyCode() {
        // If the phone view is absent, the method returns without a toast or request.
        val etPhone = findViewById<ClearEditText>(R.id.et_phone) ?: return
        val phone = etPhone.text.toString()
        // An empty phone shows a toast and returns before the loading dialog is shown.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.account_include_input_phone, Toast.LENGTH_SHORT).show()
            return
        }

        // The dialog is closed only in onComplete or onError.
        showLoadingDialog()
        iAccountApiService.getVerifyCode(phone).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ verifyCodeBean ->
                    val message: String?
                    if (null != verifyCodeBean.rt_code && verifyCodeBean.rt_code == 0) {
                        // 倒计时
                        startCountDown()
                        message = resources.getString(R.string.account_include_input_send_code)
                    } else {
                        message = verifyCodeBean.msg
                    }
                    // One toast is shown for both branches, either the sent-code text or the
                    // server message.
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                }, { throwable ->
                    Logger.logError(throwable)
                    // A failed code request only logs and closes the dialog, without telling the
                    // user.
                    dismissLoadingDialog()
                }, {//onComplete
                    dismissLoadingDialog()
                })
    }

    /**
     * 提交按钮是否可用
     */
    private fun updateSubmitEnabled() {
        val tvSubmit = findViewById<TextView>(R.id.tv_submit)
        // The button is enabled only when all three are non-empty. For example, with phone and
        // code typed but pwd empty, it stays disabled.
        tvSubmit?.isEnabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(code)
    }

    /**
     * 开始计时
     */
    private fun startCountDown() {
        // This is the same key that initViews checks with isCountingDown, so both refer to one
        // countdown.
        val classSimpleName = javaClass.simpleName
        TimeCountDownUtil.startCountDown(classSimpleName) { secondsLeft: Long, isFinished: Boolean ->
            //要更新界面，必须在主线程进行
            if (isFinished) {// 倒计时结束，可以获取验证码
                // When the countdown finishes, the button is re-enabled and its original label is
                // restored.
                findViewById<TextView>(R.id.tv_code)?.isEnabled = true
                findViewById<TextView>(R.id.tv_code)?.setText(R.string.account_include_code)
            } else {// 倒计时中
                findViewById<TextView>(R.id.tv_code)?.isEnabled = false
                // The disabled label is a format string filled with the seconds remaining on each
                // tick.
                val tempText = resources.getString(R.string.account_include_code_disabled)
                // secondsLeft is passed as the only format argument, so the string's
                // placeholder must accept a Long.
                findViewById<TextView>(R.id.tv_code)?.text = String.format(tempText, secondsLeft)
            }
            // The button text changes length on each tick, which changes its width, so the phone
            // field's margin is recomputed.
            adjustPhoneMargin()
        }

    }

    /**
     * 提交密码重置
     */
    @SuppressLint("CheckResult")
    private fun submit() {
        // The dialog appears before the fields are read, and onError or onComplete closes it.
        showLoadingDialog()
        val etPhone = findViewById<ClearEditText>(R.id.et_phone)
        val etCode = findViewById<ClearEditText>(R.id.et_code)
        val etPwd = findViewById<ClearEditText>(R.id.et_pwd)
        // linkedMapOf keeps the insertion order phone, code, password when ApiClient.createBody
        // turns it into a request body.
        val params = linkedMapOf<String, String>()
        params["phone"] = etPhone.text.toString()
        params["code"] = etCode.text.toString()
        params["password"] = etPwd.text.toString()
        val requestBody = ApiClient.createBody(params)
        iAccountApiService.resetPassword(requestBody).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ loginBean ->
                    if (null != loginBean.rt_code && loginBean.rt_code == 0) {
                        Toast.makeText(this, R.string.account_forget_success, Toast.LENGTH_SHORT).show()
                        // RESULT_OK tells the launching screen that the reset succeeded before
                        // this activity closes.
                        setResult(Activity.RESULT_OK)
                        finish()// 密码重新成功，直接退出忘记密码界面
                    } else {
                        // A rejected reset keeps the screen open and shows the server's msg.
                        Toast.makeText(this, loginBean.msg, Toast.LENGTH_SHORT).show()
                    }
                }, { throwable ->
                    Logger.logError(throwable)
                    dismissLoadingDialog()
                    // Unlike the code request, a failed submit also shows a generic request-error
                    // toast.
                    Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_SHORT).show()
                }, {//onComplete
                    // On success, finish has already run by this point, and the dialog is
                    // dismissed here as the stream completes.
                    dismissLoadingDialog()
                })
    }
}
