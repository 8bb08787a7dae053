/*
 * Screen for setting an account password. It hides the code and phone rows, enables submit only
 * while the password field has text, and lets an eye icon switch the field between masked and
 * plain text. Submitting sends the password in a request body through the AccountApi service, on
 * an IO thread, and handles the reply on the main thread. An rt_code of 0 marks the cached
 * user_info as having a password, returns RESULT_OK and closes the screen; any other code shows
 * the server's message. Ignore closes without setting a result.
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
import app.cache.CacheStore
import app.util.ApiClient
import app.log.Logger
import app.util.isHidden
import com.dorrovo.view.ClearEditText
import com.parking.yobo.R
import app.config.ResourceIds
import app.api.AccountApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.ui.account.bean.LoginBean
import com.parking.yobo.ui.account.bean.UserInfoBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import `in`.srain.cube.views.ptr.PtrFrameLayout

class AccountSetPasswordActivity : BaseDesignPullRefreshActivity() {

    /**
     * Created on first use, so no service is built unless the user submits.
     */
    val iAccountApiService: AccountApi by lazy { ApiClient.create(AccountApi::class.java) }

    /**
     * Mirrors the et_pwd text as it is typed; it is null until the first edit, which keeps submit
     * disabled.
     */
    private var pwd: String? = null

    override fun getLayoutId(): Int = R.layout.account_activity_set_password

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.account_set_password_toolbar_title)
    }

    override fun initViews() {
        findViewById<RelativeLayout>(ResourceIds.rlt_code).visibility = View.GONE
        findViewById<RelativeLayout>(ResourceIds.rlt_phone).visibility = View.GONE
        findViewById<ClearEditText>(ResourceIds.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                /* no - op */
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* no - op */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pwd = s?.toString()
                updateSubmitEnabled()
            }
        })
        findViewById<TextView>(ResourceIds.tv_submit).setOnClickListener {
            submitPassword()
        }
        findViewById<TextView>(ResourceIds.tv_ignore).setOnClickListener {
            finish()
        }

        // Local state captured by the click listener: 0 means the password is masked and 1 means
        // it is shown as plain text.
        var eyeClickState = 0
        val eyeIv = findViewById<ImageView>(ResourceIds.iv_eye)
        eyeIv.visibility = View.VISIBLE
        eyeIv.setOnClickListener {
            if (eyeClickState == 0) {
                eyeClickState = 1
                eyeIv.setImageResource(R.mipmap.account_register_eye)
                findViewById<ClearEditText>(ResourceIds.et_pwd)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            else {
                eyeClickState = 0
                eyeIv.setImageResource(R.mipmap.account_register_close_eye)
                findViewById<ClearEditText>(ResourceIds.et_pwd)?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }


        findViewById<TextView>(ResourceIds.tv_code).run {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so the margin is set
                    // once, after tv_code has a measured width; before layout its width reads 0.
                    this@AccountSetPasswordActivity.findViewById<TextView>(ResourceIds.tv_code)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    adjustPhoneMargin()
                }

            })
        }
    }

    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    /**
     * 将手机输入框的右边距设为验证码控件的宽度
     */
    fun adjustPhoneMargin() {
        // A hidden code view reserves no space; otherwise, for example, a 120px-wide tv_code gives
        // et_phone a 120px right margin.
        val codeWidth = if (findViewById<TextView>(ResourceIds.tv_code)?.isHidden == true) {
            0
        } else {
                findViewById<TextView>(ResourceIds.tv_code)?.width ?: 0
        }
        findViewById<ClearEditText>(ResourceIds.et_phone)?.run {
            if (layoutParams is RelativeLayout.LayoutParams) {
                (layoutParams as RelativeLayout.LayoutParams).setMargins(0, 0, codeWidth, 0)
            }
        }
    }

    fun updateSubmitEnabled() {
        // An empty or null pwd disables the button, so any non-empty text, even a single space,
        // enables it.
        findViewById<TextView>(ResourceIds.tv_submit)?.isEnabled = !TextUtils.isEmpty(pwd)
    }

    @SuppressLint("CheckResult")
    fun submitPassword() {
        // Reads the field directly instead of pwd, and still shows a toast if the field is empty.
        val password = findViewById<ClearEditText>(ResourceIds.et_pwd).text.toString()
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this@AccountSetPasswordActivity, R.string.account_include_input_pwd, Toast.LENGTH_LONG).show()
            return
        }
        showLoadingDialog()
        val map = mapOf(
                "password" to password
        )
        // subscribeOn moves the request to the IO scheduler wherever it appears in the chain;
        // observeOn delivers all three callbacks on the main thread.
        iAccountApiService.setPassword(ApiClient.createBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // A null rt_code falls to the else branch, just as a non-zero one does.
                    val toast = if (it.rt_code == 0) {
                        // The cached user is updated only if one is stored; with no cached
                        // user_info, nothing is written.
                        CacheStore.get(this, "user_info", UserInfoBean::class.java)?.let { user ->
                            user.is_set_pwd = 1
                            CacheStore.put(this, "user_info", user)
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                        Toast.makeText(this@AccountSetPasswordActivity, R.string.account_forget_success, Toast.LENGTH_SHORT)
                    }
                    else {
                        Toast.makeText(this@AccountSetPasswordActivity, it.getMsg(), Toast.LENGTH_SHORT)
                    }
                    toast.show()

                }, {
                    Logger.logError(it)
                    // Errors end the stream without calling the completion callback, so the
                    // loading dialog must also be dismissed here.
                    dismissLoadingDialog()
                    Toast.makeText(this@AccountSetPasswordActivity, R.string.http_request_error, Toast.LENGTH_LONG).show()
                }, {
                    // On success the dialog is dismissed only when the stream completes.
                    dismissLoadingDialog()
                })
    }
}
