package com.parking.yobo.view

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.main.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
// native graphics: the share thumbnail is compressed for real, as WeChat's size limit expects
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
class ShareMenuDialogTest {

    @Test
    fun shareFromTheMineTabSendsTheWebPageToTheChosenWechatScene() {
        TestSupport.startServer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        val mine = activity.findViewById<RecyclerView>(R.id.rv_mine)
        TestSupport.waitUntil { mine.findViewHolderForAdapterPosition(5) != null }
        mine.findViewHolderForAdapterPosition(5)!!.itemView.performClick()

        val dialog = ShadowDialog.getLatestDialog() as ShareMenuDialog
        val menu = dialog.findViewById<RecyclerView>(R.id.rv_menu)
        TestSupport.waitUntil { menu.findViewHolderForAdapterPosition(2) != null }
        assertEquals(listOf("微信好友", "朋友圈", "微信收藏"),
            (0..2).map { menu.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString() })
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertFalse(dialog.isShowing)

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        val req = SendMessageToWX.Req(sent.extras)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals(activity.getString(R.string.share_title), req.message.title)
    }
}
