/*
 * Runs a sign-up screen where the user enters a phone number and a verification code. Text
 * watchers copy both fields into state that enables the register button. The code button requests
 * a code and starts a countdown keyed by this class's simple name, and that countdown relabels and
 * disables the button. Submitting posts both fields to loginWithVerifyCode. A returned token is
 * decoded into a cached UserInfoBean and stored in SessionManager, and the screen then finishes
 * with RESULT_OK.
 */
package com.parking.yobo.ui.account

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dorrovo.common.utils.TimeCountDownUtil
import com.dorrovo.view.ClearEditText
import app.cache.CacheStore
import lib.session.SessionManager
import app.util.ApiClient
import app.util.GsonHolder
import app.log.Logger
import app.util.isHidden
import com.parking.yobo.R
import app.api.AccountApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import com.parking.yobo.ui.account.bean.UserInfoBean
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.text.Charsets

class AccountRegisterActivity : BaseDesignPullRefreshActivity() {

    /**
     * Mirrors of the field text, rewritten on every keystroke and read only by
     * updateRegisterButton; submitRegister reads the views directly instead.
     */
    private var phone: String? = null
    private var code: String? = null

    /**
     * The plain clause text; clauseTagStr is appended after it and coloured, so the span starts at
     * clauseStr.length.
     */
    private val clauseStr by lazy { resources.getString(R.string.account_register_user_clause) }
    private val clauseTagStr by lazy { resources.getString(R.string.account_register_user_clause_tag) }
    private val iAccountApiService by lazy { ApiClient.create(AccountApi::class.java) }

    override fun getLayoutId(): Int {
        return R.layout.account_activity_register
    }

    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    override fun initViews() {
        // Hides the password row, so signing up here needs only the phone and the code.
        findViewById<RelativeLayout>(R.id.rlt_pwd).visibility = View.GONE

        findViewById<TextView>(R.id.tv_register).setOnClickListener { submitRegister() }

        val clauseText = clauseStr + clauseTagStr
        SpannableString(clauseText).apply {
            // The span runs from the end of clauseStr to the end of the combined text; for
            // example, with a 10-character clause and a 4-character tag it colours characters 10
            // to 13.
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
                clauseStr.length,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_use_clause).text = this
        }

        findViewById<ClearEditText>(R.id.et_phone)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence yields a null phone, which TextUtils.isEmpty treats as empty, so
                // the button stays disabled.
                phone = s?.toString()
                updateRegisterButton()
            }
        })

        findViewById<ClearEditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                code = s?.toString()
                updateRegisterButton()
            }
        })

        findViewById<TextView>(R.id.tv_code).setOnClickListener {
            requestVerifyCode()
        }
        // tv_code has no width until it is laid out, so the margin is adjusted on the first global
        // layout. The listener then removes itself, and later adjustments come from countdown
        // ticks.
        findViewById<TextView>(R.id.tv_code).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<TextView>(R.id.tv_code)?.also {
                    it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
                adjustPhoneMargin()
            }
        })

        // If a countdown under this same key is still running, the tick handling is attached again
        // so this screen's code button shows it.
        if (TimeCountDownUtil.isCountingDown(AccountRegisterActivity::class.java.simpleName)) {
            startCountDown()
        }
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.account_register_toolbar_title)
    }

    private fun adjustPhoneMargin() {
        // The margin equals tv_code's width while it is visible and 0 when it is hidden or
        // missing, so the phone field never runs under the code button.
        val rightMargin = findViewById<TextView>(R.id.tv_code)?.takeIf { !it.isHidden }?.let {
            findViewById<TextView>(R.id.tv_code)?.width
        } ?: 0

        findViewById<ClearEditText>(R.id.et_phone)?.also {
            if (it.layoutParams is RelativeLayout.LayoutParams) {
                (it.layoutParams as RelativeLayout.LayoutParams).apply {
                    // All other margins are set to 0, which replaces any left, top or bottom
                    // margins from the layout.
                    setMargins(0, 0, rightMargin, 0)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun submitRegister() {
        // Non-cancelable, so the dialog stays up until onError or onComplete dismisses it.
        showLoadingDialog(cancelable = false)
        findViewById<ClearEditText>(R.id.et_phone).let { phoneEt ->
            findViewById<ClearEditText>(R.id.et_code).let { codeEt ->
                val body = ApiClient.createBody(
                    mapOf(
                        "phone" to phoneEt.text.toString(),
                        "code" to codeEt.text.toString()
                    )
                )
                // subscribeOn applies upstream wherever it is placed, so the request runs on the
                // io scheduler and all three callbacks run on the main thread.
                iAccountApiService.loginWithVerifyCode(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // rt_code 0 means success. If data or the token is null, nothing happens
                        // beyond onComplete closing the dialog.
                        if (it.rt_code == 0) {
                            it.data?.token?.apply {
                                handleToken(this)
                            }
                        } else {
                            Toast.makeText(this@AccountRegisterActivity, it.msg, Toast.LENGTH_LONG).show()
                        }
                    }, {
                        // onComplete is not called after onError, so this path closes the dialog
                        // itself.
                        Logger.logError(it)
                        dismissLoadingDialog()
                        Toast.makeText(this@AccountRegisterActivity, R.string.http_request_error, Toast.LENGTH_LONG).show()
                    }, {
                        dismissLoadingDialog()
                    })
            }
        }
    }

    private fun requestVerifyCode() {
        // Returns early when the phone field is not found.
        val phoneEt = findViewById<ClearEditText>(R.id.et_phone) ?: return
        val phone = phoneEt.text.toString()
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.account_include_input_phone, Toast.LENGTH_LONG).show()
            return
        }

        // Cancelable by default, unlike the dialog shown during submission.
        showLoadingDialog()
        iAccountApiService.getVerifyCode(phone)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The countdown starts only on success, so after a failed request the code button
                // stays usable.
                if (it.rt_code == 0) {
                    startCountDown()
                    Toast.makeText(this@AccountRegisterActivity, R.string.account_include_input_send_code, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this@AccountRegisterActivity, it.msg, Toast.LENGTH_LONG).show()
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
            }, {
                dismissLoadingDialog()
            })
    }

    private fun updateRegisterButton() {
        findViewById<TextView>(R.id.tv_register)?.let {
            // The button is enabled only when both mirrored values are non-empty.
            it.isEnabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)
        }
    }

    private fun startCountDown() {
        // onTick gets the remaining seconds and a finished flag. While running, the button is
        // disabled and shows the formatted remaining-seconds string, for example the seconds value
        // 42. Once finished, it is re-enabled with its normal label. Each tick re-runs
        // adjustPhoneMargin because the label width changes.
        TimeCountDownUtil.startCountDown(AccountRegisterActivity::class.java.simpleName, onTick = { secondsLeft, finished ->
            if (finished) {
                findViewById<TextView>(R.id.tv_code)?.isEnabled = true
                findViewById<TextView>(R.id.tv_code)?.setText(R.string.account_include_code)
            } else {
                findViewById<TextView>(R.id.tv_code)?.isEnabled = false
                findViewById<TextView>(R.id.tv_code)?.text = String.format(resources.getString(R.string.account_include_code_disabled), secondsLeft)
            }
            adjustPhoneMargin()
        })
    }

    fun handleToken(token: String) {
        // The first dot-separated segment of the token carries the user info as Base64-encoded JSON
        val userData = token.split(".")[0]
        val userInfoJson = Base64.decode(userData.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8)
        val userInfoBean = GsonHolder.getGson().fromJson(userInfoJson, UserInfoBean::class.java)
        // Cached under "user_info" before the token is stored, so both are set before
        // SessionManager.sync runs.
        CacheStore.put(this, "user_info", userInfoBean)
        SessionManager.token = token

        SessionManager.sync()
        // is_set_pwd 0 opens the set-password screen and shows its hint. Any other value shows the
        // success message.
        val showTextId = if (userInfoBean.is_set_pwd == 0) {
            startActivity(Intent(this, AccountSetPasswordActivity::class.java))
            R.string.account_set_password_first_hint
        } else {
            R.string.account_register_success
        }
        Toast.makeText(this, showTextId, Toast.LENGTH_LONG).show()
        // RESULT_OK is set on both branches, so the caller sees success even when the password
        // still has to be set.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
