/*
 * Shows the phone number from the user_info cache entry, and sends a tap on the submit text to
 * AccountBindingPhoneActivity.
 */
package com.parking.yobo.ui.mine

import android.content.Intent
import android.widget.TextView
import app.cache.CacheStore
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import com.parking.yobo.ui.account.AccountBindingPhoneActivity
import com.parking.yobo.ui.account.bean.UserInfoBean

/**
 * 帐号管理-已绑定的手机号, 可更换
 */
class MinePhoneInfoActivity : BaseDesignPullRefreshActivity() {

    override fun getLayoutId(): Int = R.layout.mine_activity_phone_info

    override fun getToolbarTitle(): String = getString(R.string.mine_phone_info_title)

    override fun initViews() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // intent_type 1: replace the bound phone
            startActivity(Intent(this, AccountBindingPhoneActivity::class.java)
                .putExtra(AccountBindingPhoneActivity.INTENT_TYPE_KEY, 1))
        }
    }

    /**
     * The number is read on every resume rather than once in initViews, so coming back from the
     * binding screen shows whatever that screen cached. With no cached user info, the label is
     * empty.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.tv_phone).text =
            CacheStore.get(this, "user_info", UserInfoBean::class.java)?.phone
    }
}
