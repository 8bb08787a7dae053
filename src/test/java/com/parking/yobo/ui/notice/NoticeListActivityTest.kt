/*
 * A Robolectric test of NoticeListActivity's toolbar: the title reads 消息, and each tap on the 删除
 * action switches the llt_menu bar between visible and gone. The test taps twice to check both
 * directions.
 */
package com.parking.yobo.ui.notice

import android.view.View
import android.widget.TextView
import com.parking.yobo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoticeListActivityTest {

    @Test
    fun deleteInTheToolbarTogglesTheEditMenu() {
        val activity = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        assertEquals("消息", activity.findViewById<TextView>(R.id.base_tv_toolbar_title).text.toString())
        val delete = activity.findViewById<TextView>(R.id.base_tv_toolbar_next)
        assertEquals("删除", delete.text.toString())
        val menu = activity.findViewById<View>(R.id.llt_menu)
        delete.performClick()
        assertEquals(View.VISIBLE, menu.visibility)
        delete.performClick()
        assertEquals(View.GONE, menu.visibility)
    }
}
