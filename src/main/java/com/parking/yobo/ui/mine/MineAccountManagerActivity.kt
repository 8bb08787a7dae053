/*
 * Builds an account-management list from the cached user info and handles the password, phone and
 * WeChat bind or unbind actions. loadItems reads the cached UserInfoBean on every resume and after
 * each successful bind or unbind, and turns each title index into a subtitle, icon and clickable
 * flag. The click handler uses the same indices and the same userInfoBean. WeChat binding is split
 * in two steps: a click sends an OAuth request, and a WechatAuthEvent later brings back the code
 * that bindWechat posts. Bind and unbind responses both carry a token, which saveUserInfo decodes,
 * caches and stores in SessionManager before redrawing the list.
 */
package com.parking.yobo.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Base64
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.CacheStore
import lib.session.SessionManager
import app.util.ApiClient
import app.util.GsonHolder
import app.log.Logger
import app.util.showAlertDialog
import app.util.showToast
import com.parking.yobo.R
import app.api.AccountApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.config.WxConfig
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.event.WechatAuthEvent
import com.parking.yobo.ui.account.AccountBindingPhoneActivity
import com.parking.yobo.ui.account.AccountSetPasswordActivity
import com.parking.yobo.ui.account.bean.UserInfoBean
import mine.adapter.MineAccountManagerAdapter
import com.parking.yobo.ui.mine.bean.MineAccountManagerBean
import com.parking.yobo.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineAccountManagerActivity : BaseDesignPullRefreshActivity() {
    /**
     * The array's order matters: indices 0 to 5 pick both the row content in loadItems and the
     * action in the click handler, so reordering it changes what each row does.
     */
    val titleArray by lazy<Array<String>>() {
        resources.getStringArray(R.array.mine_account_manager_item)
    }

    /**
     * Lazy, so it is first created either when the OAuth request is sent or in onDestroy, which
     * unregisters it.
     */
    val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, false)
    }

    val iAccountApiService: AccountApi by lazy {
        ApiClient.create(AccountApi::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_activity_account_manager
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.mine_account_manager_title)
    }

    val mineAccountManagerAdapter: MineAccountManagerAdapter by lazy {
        MineAccountManagerAdapter(this@MineAccountManagerActivity)
    }

    @Override
    override fun initViews() {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_content)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mineAccountManagerAdapter
        // A click acts only when the row's hasMore is true, so rows 0 and 3, and row 1 once a
        // password is set, do nothing; position 5 matches no branch.
        mineAccountManagerAdapter.setItemClickListener { _, position: Int ->
            if (mineAccountManagerAdapter.getItem(position).hasMore) {
                when (position) {
                    //修改密码
                    1 -> startActivity(Intent(this, AccountSetPasswordActivity::class.java))
                    //修改手机
                    2 -> {
                        startActivity(
                            if (TextUtils.isEmpty(userInfoBean?.phone)) {
                                Intent(this, AccountBindingPhoneActivity::class.java)
                            } else {
                                Intent(
                                    this,
                                    MinePhoneInfoActivity::class.java
                                )
                            }
                        )
                    }
                    //微信解绑 登录
                    4 -> if (userInfoBean?.is_bind_wechat != 0) {
                        showAlertDialog(
                            getString(R.string.mine_account_manager_dialog_unbind)
                        ) { confirm: Boolean ->

                            if (confirm) {
                               unbindWechat()
                            }
                        }
                    } else {
                        // Non-cancelable; it is dismissed only in bindWechat's callbacks, after
                        // WechatAuthEvent delivers the code.
                        showLoadingDialog(cancelable = false)
                        WXEntryActivity.sendOauthRequest(api)
                    }
                }

            }
        }
    }

    override fun hasEvent(): Boolean {
        return true
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatAuthEvent(event: WechatAuthEvent) {
        // A null code only closes the loading dialog opened before the OAuth request; otherwise
        // that dialog stays up until bindWechat finishes.
        event.code?.let { bindWechat(it) } ?: dismissLoadingDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        api.unregisterApp()
    }

    @SuppressLint("CheckResult")
    fun bindWechat(code: String) {
        // subscribeOn runs the request on the io scheduler wherever it is placed in the chain;
        // observeOn delivers the callbacks on the main thread.
        iAccountApiService.bindWechat(ApiClient.createBody(mapOf("code" to code)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // A nonzero rt_code shows the server message. Success with data saves the returned
                // token. The loading dialog is closed in the error or completion callback.
                if (it.rt_code != 0) {
                    showToast(msg = it.msg)
                } else if (it.data != null) {
                    saveUserInfo(it.data?.token ?: "")
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
                showToast(R.string.http_request_error)
            }, {
                dismissLoadingDialog()
            })
    }

    fun saveUserInfo(token: String) {
        // the first dot-separated part of the token is the user info as Base64-encoded JSON
        val split = token.split(".")
        val userInfo = GsonHolder.getGson().fromJson(
            String(Base64.decode(split[0].toByteArray(), Base64.DEFAULT)),
            UserInfoBean::class.java
        )
        // Same cache key that loadItems reads, so the next list build sees the new bind state.
        CacheStore.put(this, "user_info", userInfo)
        SessionManager.token = token
        SessionManager.sync()
        // Redraws right away, so the WeChat row switches between bind and unbind without waiting
        // for the next resume.
        loadItems()
    }

    override fun onResume() {
        super.onResume()
        loadItems()
    }

    /**
     * Set by loadItems and read by the click handler; it stays null until the first onResume.
     */
    var userInfoBean: UserInfoBean? = null

    fun loadItems() {
        // Null when nothing is cached; the null-safe reads below then fall back to the not-bound
        // or not-set branches, depending on how each one compares.
        userInfoBean = CacheStore.get(this, "user_info", UserInfoBean::class.java)
        val items = ArrayList<MineAccountManagerBean>()
        for ((index, item) in titleArray.withIndex()) {
            var title = item
            var subTitle: String? = ""
            var hasMore = false
            var iconResId = 0
            var bgColor = Color.WHITE
            when (index) {
                0 -> {
                    title = item
                    // Kotlin string templates turn a null id into "null", so id 42 gives "YB42",
                    // while a missing user gives "YBnull".
                    subTitle = "YB" + userInfoBean?.id
                    hasMore = false
                }
                1 -> {
                    title = item
                    // Only an explicit 0 marks the row as unset and clickable; a null user takes
                    // the "set" branch.
                    if (userInfoBean?.is_set_pwd == 0) {
                        subTitle = getString(R.string.mine_info_not_set)
                        hasMore = true
                    } else {
                        subTitle = getString(R.string.mine_account_manager_set)
                        hasMore = false
                    }
                }
                2 -> {
                    title = item
                    subTitle = userInfoBean?.phone
                    hasMore = true
                }
                // Row 3 is a transparent spacer with no subtitle and no action.
                3 -> {
                    bgColor = Color.TRANSPARENT
                    title = item
                    subTitle = ""
                    hasMore = false
                }
                4 -> {
                    title = item
                    // A null user counts as bound here, so the title gets "(null)" appended.
                    if (userInfoBean?.is_bind_wechat == 0) {
                        subTitle = getString(R.string.mine_account_manager_bind)
                        hasMore = true
                    } else {
                        // When bound, the WeChat name is shown in parentheses after the title.
                        title = "${item}(${userInfoBean?.name})"
                        subTitle = getString(R.string.mine_account_manager_unbind)
                        hasMore = true
                    }
                    iconResId = R.mipmap.mine_account_wechat
                }
                5 -> {
                    title = item
                    // Both branches leave the Alipay row clickable, but the click handler has no
                    // action for position 5.
                    if (userInfoBean?.is_bind_alipay == 0) {
                        subTitle = getString(R.string.mine_account_manager_bind)
                        hasMore = true
                    } else {
                        subTitle = getString(R.string.mine_account_manager_unbind)
                        hasMore = true
                    }
                    iconResId = R.mipmap.mine_account_alipay
                }
                else -> {
                    // Any titles past index 5 become plain clickable rows with no handler action.
                    title = item
                    subTitle = ""
                    hasMore = true
                }
            }
            items.add(
                MineAccountManagerBean(
                    title, subTitle, iconResId, hasMore,
                    bgColor
                )
            )
        }
        // The whole list is rebuilt and swapped in on each call rather than updated row by row.
        mineAccountManagerAdapter.replaceItems(items)
    }

    @SuppressLint("CheckResult")
    fun unbindWechat() {
        // Unlike bindWechat, unbinding opens its own dialog here, since no OAuth round trip comes
        // first.
        showLoadingDialog(cancelable = false)
        iAccountApiService.unbindWechat()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.rt_code != 0) {
                    showToast(msg = it.msg)
                } else if (it.data != null) {
                    // A successful unbind also returns a token, which refreshes the cached user
                    // info and the list.
                    saveUserInfo(it.data?.token ?: "")
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
                showToast(R.string.http_request_error)
            }, {
                dismissLoadingDialog()
            })
    }

}
