/*
 * Shows the about screen with one dynamic line: the version from BaseApplication.appVersion, put
 * into the setting_about_version string once in initViews.
 */
package com.parking.yobo.ui.setting

import android.widget.TextView
import com.dorrovo.common.BaseApplication
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity

/**
 * 设置-关于
 */
class SettingAboutActivity : BaseDesignPullRefreshActivity() {

    override fun getLayoutId(): Int = R.layout.setting_activity_about

    override fun getToolbarTitle(): String = getString(R.string.setting_about_title)

    override fun initViews() {
        findViewById<TextView>(R.id.tv_content).text =
            getString(R.string.setting_about_version, BaseApplication.appVersion)
    }
}
