/*
 * Builds the settings menu. Each title in the setting_item_list string array becomes a
 * SettingListBean with an icon picked by its position, and the list goes to a SettingAdapter shown
 * in rv_content. Taps are routed by position, so both the rows and their actions depend on the
 * order of that array. The first row opens notice settings, the third and fourth show bundled HTML
 * pages in WebViewActivity, and the fifth opens the about screen. The fifth row also carries the
 * app version as its content.
 */
package com.parking.yobo.ui.setting

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrovo.common.BaseApplication
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import ui.setting.adapter.SettingAdapter
import com.parking.yobo.ui.setting.bean.SettingListBean
import com.parking.yobo.ui.web.WebViewActivity
import kotlinx.android.synthetic.main.setting_activity_list.*
import app.util.CommonUtils
import app.util.showToast

class SettingListActivity : BaseDesignPullRefreshActivity() {

    /**
     * Lazy, so the adapter is built only on first access in initViews, once the activity can serve
     * as its Context.
     */
    private val settingListAdapter by lazy {
        SettingAdapter(this, R.layout.setting_rvcycler_item_list)
    }
    /**
     * Read lazily through resources; the array's length sets how many rows the list gets.
     */
    private val titles by lazy {
        resources.getStringArray(R.array.setting_item_list)
    }

    override fun getLayoutId(): Int = R.layout.setting_activity_list

    override fun initViews() {
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = settingListAdapter

        val settingListItem = ArrayList<SettingListBean>()
        titles.forEachIndexed { index, title ->
            val resId = when (index) {
                0 -> R.mipmap.setting_list_notice
                1 -> R.mipmap.setting_list_comment
                2 -> R.mipmap.setting_list_clause
                3 -> R.mipmap.setting_list_about
                4 -> R.mipmap.setting_list_version
                5 -> R.mipmap.setting_list_about
                else -> R.mipmap.ic_launcher
            }
            settingListItem.add(
                SettingListBean(
                    resId,
                    title,
                    when (index) {
                        // Only index 4 shows the app version; every other row gets an empty
                        // content string.
                        4 -> {
                            BaseApplication.appVersion
                        }
                        else -> ""
                    }
                )
            )
        }
        // The whole list is added at once, so the adapter positions used below match the indexes
        // in titles.
        settingListAdapter.addItems(settingListItem)
        settingListAdapter.setOnItemClickListener { _, position ->
            val dataBean = settingListAdapter.getItem(position)
            // Positions 5 and beyond, such as a sixth row, fall to the else branch and do nothing.
            when (position) {
                0 -> {
                    //notice
                    //跳转提醒设置界面
                    startActivity(Intent(this, SettingNoticeActivity::class.java))
                }
                1 -> {
                    //comment
                    showToast(R.string.setting_list_not_market)
                }

                2 -> {
                    // clause
                    val html = CommonUtils.readAssetText(this, "protocol.html")
                    // Passes the tapped row's title and the asset's HTML text to WebViewActivity.
                    WebViewActivity.Companion.start(this, dataBean.title, null, html)
                }

                3 -> {
                    // privacy
                    val html = CommonUtils.readAssetText(this, "privacy.html")
                    WebViewActivity.Companion.start(this, dataBean.title, null, html)
                }

                4 -> {
                    // version
                    //跳转关于界面
                    startActivity(Intent(this, SettingAboutActivity::class.java))
                }

                else -> {}
            }
        }
    }

    /**
     * Supplies the toolbar title from string resources to the base activity.
     */
    override fun getToolbarTitle(): String? = resources.getString(R.string.setting_list_title)
}
