/*
 * Lets the user change their nickname and ends the screen with RESULT_OK once the server accepts
 * it. Tapping the toolbar button set up in initViews runs submitNickname, which sends the new
 * nickname with the cached sex, birth and star_sign to updateUser. On success,
 * saveUserInfoFromToken decodes the first dot-separated part of the returned token as Base64 JSON,
 * caches the result under "user_info", stores the token in SessionManager and finishes. The
 * loading dialog is shown before the request and dismissed in either the error or the completion
 * callback.
 */
package com.parking.yobo.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.Toast
import com.parking.yobo.R
import app.api.AccountApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.ui.account.bean.UserInfoBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.mine_activity_change_nickname.*
import app.cache.CacheStore
import lib.session.SessionManager
import app.util.ApiClient
import app.util.GsonHolder
import app.log.Logger

/**
 * 个人信息-修改昵称
 */
class MineChangeNicknameActivity : BaseDesignPullRefreshActivity() {

    /**
     * Read from the cache on first access and may be null, in which case sex, birth and star_sign
     * are all sent as null.
     */
    val userInfoBean by lazy { CacheStore.get(this, "user_info", UserInfoBean::class.java) }

    val iAccountApiService by lazy { ApiClient.create(AccountApi::class.java) }

    override fun getLayoutId(): Int = R.layout.mine_activity_change_nickname

    override fun getToolbarTitle(): String = resources.getString(R.string.mine_change_nickname_title)

    override fun getPtrFrameLayout(): PtrFrameLayout? = null

    override fun initViews() {
        val tvNext = mTvToolbarNext

        if (tvNext != null) {
            tvNext.visibility = View.VISIBLE
            tvNext.setTextColor(resources.getColor(R.color.colorPrimary))
            tvNext.setText(R.string.mine_change_nickname_submit)
            tvNext.setOnClickListener { submitNickname() }
        }
    }

    /**
     * 保存用户信息
     */
    fun saveUserInfoFromToken(token: String) {
        // A token with no dot gives a one-element list, so data[0] is then the whole token.
        val data = token.split(".")
        val base64Data = data[0].toByteArray(Charsets.UTF_8)
        // Android's Base64.decode throws IllegalArgumentException on malformed input, and nothing
        // here catches it.
        val decodeByte = Base64.decode(base64Data, Base64.DEFAULT)
        val json = String(decodeByte, Charsets.UTF_8)
        CacheStore.put(this, "user_info",
            GsonHolder.getGson().fromJson(json, UserInfoBean::class.java))

        // 更新Token
        SessionManager.token = token

        Toast.makeText(this, R.string.mine_change_nickname_success, Toast.LENGTH_LONG).show()

        // The result is set before finish() so the calling screen receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    @SuppressLint("CheckResult")
    fun submitNickname() {
        val nickname = et_content.text.toString()

        // Only an empty string is rejected; whitespace-only text passes, and no loading dialog has
        // been shown at this point.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, R.string.mine_change_nickname_input, Toast.LENGTH_SHORT).show()
            return
        }

        showLoadingDialog(cancelable = false)

        val params = mapOf(
            "nick_name" to nickname,
            "sex" to userInfoBean?.sex,
            "birth" to userInfoBean?.birth,
            "star_sign" to userInfoBean?.star_sign,
        )

        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can show toasts and close the dialog.
        iAccountApiService.updateUser(ApiClient.createBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // A non-zero rt_code shows the server message and keeps the screen open; rt_code 0
                // with no token also leaves the screen open.
                if (it.rt_code != 0) {
                    Toast.makeText(this, it.msg, Toast.LENGTH_LONG).show()
                } else {
                    it.data?.token?.let { token -> saveUserInfoFromToken(token) }
                }
            }, {
                // RxJava does not call onComplete after onError, so the dialog must also be
                // dismissed here.
                dismissLoadingDialog()
                Logger.logError(it)
                Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_SHORT).show()
            }, {
                dismissLoadingDialog()
            })
    }
}
