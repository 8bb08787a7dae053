/*
 * Shows the notice settings as a static list. Each title in the setting_item_notice array becomes
 * a SettingListBean with an icon chosen by position and empty content. The list is then handed to
 * a SimpleSettingAdapter in rv_content, and tapping a row does nothing.
 */
package com.parking.yobo.ui.setting

import androidx.recyclerview.widget.LinearLayoutManager
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import ui.setting.adapter.SimpleSettingAdapter
import com.parking.yobo.ui.setting.bean.SettingListBean
import kotlinx.android.synthetic.main.setting_activity_notice.*

class SettingNoticeActivity : BaseDesignPullRefreshActivity() {

    // Built lazily on first access in initViews, using the notice row layout.
    private val settingNoticeAdapter by lazy {
        SimpleSettingAdapter(this, R.layout.setting_rvcycler_item_notice)
    }
    private val titles by lazy {
        resources.getStringArray(R.array.setting_item_notice)
    }

    override fun getLayoutId(): Int = R.layout.setting_activity_notice

    override fun initViews() {
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = settingNoticeAdapter

        val settingNoticeItem = ArrayList<SettingListBean>()

        // Index 0 gets the pay icon and index 1 the recharge icon; any further title gets the
        // launcher icon.
        titles.forEachIndexed { index, title ->
            val resId = when (index) {
                0 -> R.mipmap.setting_notice_pay
                1 -> R.mipmap.setting_notice_recharge
                else -> R.mipmap.ic_launcher
            }
            settingNoticeItem.add(SettingListBean(resId, title, ""))
        }
        settingNoticeAdapter.addItems(settingNoticeItem)
        // Items have no click action
        settingNoticeAdapter.setOnItemClickListener { _, _ -> }
    }

    override fun getToolbarTitle(): String? = resources.getString(R.string.setting_notice_title)
}
