/*
 * Collects a name, identity number, card number and phone number, gets an SMS code for them, and
 * then verifies that code to finish adding a balance card. The code button sends the four fields
 * to either the open or the bind endpoint, chosen by type. The server's corp_serno is stored, and
 * any later code press only resends the SMS for that serial. submit then sends the serial and the
 * typed code to verifyCode, and on success returns RESULT_OK to the caller. A countdown keyed by
 * the class's simple name disables the code button between sends.
 */
package com.parking.yobo.ui.balance

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import app.util.ApiClient
import app.log.Logger
import app.util.showToast
import com.dorrovo.common.utils.TimeCountDownUtil
import com.parking.yobo.R
import app.api.BalanceApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import com.parking.yobo.ui.web.WebViewActivity
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.balance_activity_card_add.*

class BalanceCardAddActivity : BaseDesignPullRefreshActivity() {

    companion object {
        /**
         * Intent extra read in initViews; when it is absent, type falls back to 0, which takes the
         * applyBalanceCard path.
         */
        const val INTENT_TYPE = "intent_type"
    }

    val iBalanceApiService: BalanceApi by lazy { ApiClient.create(BalanceApi::class.java) }

    var type = 0       //0新增 1绑定

    // Serial returned by applyOpen or bindCard; while it is null or empty, the code button
    // registers the card instead of resending an SMS, and submit refuses to run.
    var corpSerno: String? = null

    override fun getLayoutId(): Int {
        return R.layout.balance_activity_card_add
    }

    // Returning null leaves the screen without pull-to-refresh.
    override fun getPtrFrameLayout(): PtrFrameLayout? = null

    override fun getToolbarTitle(): String {
        return getString(R.string.balance_card_add_title)
    }

    override fun initViews() {
        type = intent.getIntExtra(INTENT_TYPE, 0)

        // Every edit re-runs updateSubmitState, so both buttons track whether the four required
        // fields are filled.
        et_name.addTextChangedListener(textWatcher)
        et_identity.addTextChangedListener(textWatcher)
        et_num.addTextChangedListener(textWatcher)
        et_phone.addTextChangedListener(textWatcher)
        et_code.addTextChangedListener(textWatcher)

        // The box is not part of the enable check, but toggling it re-runs the check the same way
        // a text edit does.
        cb_agree.setOnCheckedChangeListener { buttonView, isChecked ->
            updateSubmitState()
        }

        tv_submit.setOnClickListener {
            submit()
        }

        // Order of checks is four required fields, then agreement, then the network call; the
        // loading dialog is shown before the call and is dismissed in that call's callbacks.
        tv_code.setOnClickListener {
            if (updateSubmitState()) {
                if (!cb_agree.isChecked) {
                    showToast(R.string.balance_card_add_clause_hint)
                    return@setOnClickListener
                }
                showLoadingDialog(cancelable = false)
                // Once a serial exists, the four fields are not sent again, so edits made after
                // the first send do not reach the server.
                if (TextUtils.isEmpty(corpSerno)) {
                    if (type == 1) {
                        bindBalanceCard()
                    } else {
                        applyBalanceCard()
                    }
                } else {
                    sendSmsCode()
                }
            }

        }

        // Reattaches the button label and state to a countdown still running under this key, for
        // example one started by an earlier instance of this screen.
        if (TimeCountDownUtil.isCountingDown(BalanceCardAddActivity::class.java.simpleName)) {
            startCountDown()
        }

        tv_clause.text = buildClauseSpan()
        // LinkMovementMethod is needed for the ClickableSpan in the clause text to receive taps.
        tv_clause.movementMethod = LinkMovementMethod.getInstance()

    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // The null check skips updates only when the framework passes no text; any change,
        // including deleting all text, re-checks the form.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            s?.let {
                updateSubmitState()
            }
        }
    }

    // The SMS code field and the agreement box are not part of this check. Both are verified
    // later, in submit() or the code button handler. The return value lets the code button reuse
    // the same four-field check. The code button stays disabled while the SMS countdown runs.
    fun updateSubmitState(): Boolean {
        val commitEnable =
                !TextUtils.isEmpty(et_name.text.toString()) &&
                        !TextUtils.isEmpty(et_identity.text.toString()) &&
                        !TextUtils.isEmpty((et_num.text.toString())) &&
                        !TextUtils.isEmpty(et_phone.text.toString())
        tv_submit.isEnabled = commitEnable
        // The code button needs the fields filled and no countdown running; the submit button
        // needs only the fields.
        tv_code.isEnabled = commitEnable && !TimeCountDownUtil.isCountingDown(BalanceCardAddActivity::class.java.simpleName)
        return commitEnable
    }

    fun buildClauseSpan(): SpannableString {
        val text = resources.getString(R.string.balance_card_add_clause)
        val sText = SpannableString(text)
        // The colour, underline and click spans share the range from index 4 to seven characters
        // before the end, so a 20-character string styles indices 4 to 12; a string shorter than
        // 11 characters gives an invalid range.
        sText.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.blue)),
            4,
            text.length - 7,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sText.setSpan(
            UnderlineSpan(),
            4,
            text.length - 7,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Tapping the styled range opens the clause page in the in-app web view.
                WebViewActivity.Companion.start(this@BalanceCardAddActivity, null, "https://www.baidu.com", null)
            }
        }, 4, text.length - 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return sText
    }

    @SuppressLint("CheckResult")
    fun applyBalanceCard() {
        showLoadingDialog(cancelable = false)
        val map = mapOf(
            "bind_medium" to et_num.text.toString(),
            "cert_no" to et_identity.text.toString(),
            "cust_name" to et_name.text.toString(),
            "mobile_no" to et_phone.text.toString()
        )
        // The request runs on the io scheduler, and its result is handled on the main thread so
        // the callbacks can touch views.
        iBalanceApiService.applyOpen(ApiClient.createBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // A zero rt_code with null data leaves corpSerno unset and starts no countdown, so
                // the next code press registers again.
                if (it.rt_code == 0) {
                    it.data?.let { bean ->
                        showToast(R.string.balance_card_add_code_success)
                        corpSerno = bean.corp_serno
                        startCountDown()
                    }
                } else {
                    dismissLoadingDialog()
                    showToast(msg = it.msg)
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
                showToast(R.string.http_request_error)
            }, {
                // Completion callback; it dismisses the dialog after a successful response as
                // well.
                dismissLoadingDialog()
            })
    }

    @SuppressLint("CheckResult")
    fun bindBalanceCard() {
        val map = mapOf(
            "bind_medium" to et_num.text.toString(),
            "cert_no" to et_identity.text.toString(),
            "cust_name" to et_name.text.toString(),
            "mobile_no" to et_phone.text.toString()
        )
        iBalanceApiService.bindCard(ApiClient.createBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.rt_code == 0) {
                    // Same handling as applyBalanceCard; only the endpoint differs.
                    it.data?.let { bean ->
                        corpSerno = bean.corp_serno
                        showToast(R.string.balance_card_add_code_success)
                        startCountDown()
                    }
                } else {
                    dismissLoadingDialog()
                    showToast(msg = it.msg)
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
                showToast(R.string.http_request_error)
            }, {
                dismissLoadingDialog()
            })
    }

    @SuppressLint("CheckResult")
    fun sendSmsCode() {
        // Resends the code for the stored serial alone; the caller has already checked that
        // corpSerno is not empty.
        val map = mapOf("corp_serno" to corpSerno)
        iBalanceApiService.sendSms(ApiClient.createBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // A non-zero rt_code shows the server message, and no countdown starts, so the
                // button stays usable.
                if (it.rt_code == 0) {
                    showToast(R.string.balance_card_add_code_success)
                    startCountDown()
                } else {
                    showToast(msg = it.msg)
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
                showToast(R.string.http_request_error)
            }, {
                dismissLoadingDialog()
            })
    }

    @SuppressLint("CheckResult")
    fun submit() {

        if (!cb_agree.isChecked) {
            showToast(R.string.balance_card_add_clause_hint)
            return
        }

        // Both the serial from a code request and a typed code are needed; the same hint covers
        // both cases.
        if (TextUtils.isEmpty(corpSerno) || TextUtils.isEmpty(et_code.text.toString())) {
            showToast(R.string.balance_card_add_code)
            return
        }

        showLoadingDialog(cancelable = false)
        val map = mapOf(
            "corp_serno" to corpSerno,
            "sms_scode" to et_code.text.toString()
        )
        iBalanceApiService.verifyCode(ApiClient.createBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.rt_code == 0) {
                    // The caller learns through RESULT_OK that the card was added; any other
                    // rt_code keeps the screen open with the server message.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showToast(msg = it.msg)
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
                showToast(R.string.http_request_error)
            }, {
                dismissLoadingDialog()
            })
    }

    fun startCountDown() {
        // The callback receives the remaining time and a finish flag; the safe calls on tv_code
        // skip the update when the view is gone.
        TimeCountDownUtil.startCountDown(BalanceCardAddActivity::class.java.simpleName) { countDownTime, isCountDownFinish ->
            if (isCountDownFinish) {
                tv_code?.isEnabled = true
                tv_code?.setText(R.string.account_include_code)
            } else {
                tv_code?.isEnabled = false
                // The remaining time fills the format argument of the disabled-label string.
                tv_code?.text = String.format(resources.getString(R.string.account_include_code_disabled), countDownTime)
            }
        }
    }
}
