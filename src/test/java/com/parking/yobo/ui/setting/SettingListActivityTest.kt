/*
 * Opens the settings list and checks each of its five rows, plus the notice settings screen. The
 * row titles are checked first. The version row shows BaseApplication.appVersion with no more
 * icon. Each tap either starts an activity, checked through the next started intent, or shows a
 * toast. The two web rows pass a title and an HTML body to WebViewActivity, and the about screen
 * is built from the intent the version row started.
 */
package com.parking.yobo.ui.setting

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrovo.common.BaseApplication
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingListActivityTest {

    private fun row(activity: android.app.Activity, pos: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        // Rows are bound asynchronously, so the test waits until the position has a view holder
        // before reading it.
        TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun title(activity: android.app.Activity, pos: Int) = row(activity, pos).findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun settingsRowsOpenNoticesPagesAndAbout() {
        val activity = Robolectric.buildActivity(SettingListActivity::class.java).setup().get()
        assertEquals(listOf("提醒设置", "给我们评分", "用户协议", "隐私政策", "当前版本"), (0..4).map { title(activity, it) })
        assertEquals("1.0.0", BaseApplication.appVersion)
        // The version row shows the same value as BaseApplication.appVersion.
        assertEquals("1.0.0", row(activity, 4).findViewById<TextView>(R.id.tv_content).text.toString())
        // The version row has no more icon.
        assertEquals(View.GONE, row(activity, 4).findViewById<View>(R.id.iv_more).visibility)

        row(activity, 0).performClick()
        // nextStartedActivity removes the intent it returns, so each later click is checked
        // against its own intent.
        assertEquals(SettingNoticeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        row(activity, 1).performClick()
        // The rating row only shows a toast and starts nothing.
        assertEquals("应用暂未上架应用市场", ShadowToast.getTextOfLatestToast())
        for ((pos, page) in listOf(2 to "用户协议", 3 to "隐私政策")) {
            row(activity, pos).performClick()
            val web = shadowOf(activity).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, web.component!!.className)
            assertEquals(page, web.getStringExtra(WebViewActivity.INTENT_TITLE))
            // Each page's HTML carries an h3 heading with the page's own name.
            assertTrue(web.getStringExtra(WebViewActivity.INTENT_DATA)!!.contains("<h3>$page</h3>"))
        }
        row(activity, 4).performClick()
        val about = shadowOf(activity).nextStartedActivity
        assertEquals(SettingAboutActivity::class.java.name, about.component!!.className)
        // The about screen is built from the exact intent the version row started.
        val aboutScreen = Robolectric.buildActivity(SettingAboutActivity::class.java, about).setup().get()
        assertEquals("当前版本 1.0.0", aboutScreen.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun noticeSettingsListTheNotices() {
        val activity = Robolectric.buildActivity(SettingNoticeActivity::class.java).setup().get()
        assertEquals(listOf("缴费提醒", "充值提醒"), (0..1).map { title(activity, it) })
    }
}
