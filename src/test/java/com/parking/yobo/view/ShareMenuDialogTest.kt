/*
 * Follows a share to WeChat end to end. The sixth row of the third tab's rv_mine opens a
 * ShareMenuDialog, and its second entry sends a web page. The activity that the WeChat SDK starts
 * is then read back as a SendMessageToWX.Req. The second test calls WeChatShareHelper directly and
 * checks the thumbnail's width.
 */
package com.parking.yobo.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.main.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.config.WxConfig
import util.WeChatShareHelper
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

/**
 * A 1200dp-tall screen gives rv_mine room to lay out row 5, and findViewHolderForAdapterPosition
 * finds only rows that are laid out.
 */
@RunWith(RobolectricTestRunner::class)
// native graphics: the share thumbnail is compressed for real, as WeChat's size limit expects
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
class ShareMenuDialogTest {

    @Test
    fun shareFromTheMineTabSendsTheWebPageToTheChosenWechatScene() {
        TestSupport.startServer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 2 is the third tab, the one that holds rv_mine.
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        val mine = activity.findViewById<RecyclerView>(R.id.rv_mine)
        // Row 5 is bound only once the list has filled, so the test waits for it before clicking.
        TestSupport.waitUntil { mine.findViewHolderForAdapterPosition(5) != null }
        mine.findViewHolderForAdapterPosition(5)!!.itemView.performClick()

        val dialog = ShadowDialog.getLatestDialog() as ShareMenuDialog
        val menu = dialog.findViewById<RecyclerView>(R.id.rv_menu)
        TestSupport.waitUntil { menu.findViewHolderForAdapterPosition(2) != null }
        // The entry order is fixed as friends, Moments, favourites, so the click on position 1
        // picks the Moments scene checked below.
        assertEquals(listOf("微信好友", "朋友圈", "微信收藏"),
            (0..2).map { menu.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString() })
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertFalse(dialog.isShowing)

        // The SDK hands the request over by starting an activity in WeChat's package, which
        // Robolectric records rather than runs.
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        val req = SendMessageToWX.Req(sent.extras)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals(activity.getString(R.string.share_title), req.message.title)
    }

    @Test
    fun aLogoAlreadyOfThumbnailSizeIsSharedAsTheThumbnail() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val logo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false)
        // The false turns off the SDK's signature check.
        WeChatShareHelper.INSTANCE.shareWebPage(activity, WXAPIFactory.createWXAPI(activity, WxConfig.APP_ID, false), "https://example.com",
            "t", "d", SendMessageToWX.Req.WXSceneSession, logo)
        val req = SendMessageToWX.Req(shadowOf(activity).nextStartedActivity.extras)
        // A width of 150 shows the logo went into thumbData without being rescaled.
        assertEquals(150, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size).width)
    }
}
