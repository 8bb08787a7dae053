/*
 * Plays WeChat's side of the SDK exchange in tests. assertAuthRequested inspects the intent the
 * SDK started. deliver builds the extras WeChat would send back and launches WXEntryActivity with
 * them. The login screen only learns the answer through that activity, so calling deliver is the
 * step that completes or cancels a WeChat login.
 */
package com.parking.yobo.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.config.WxConfig
import com.parking.yobo.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Plays WeChat for the tests: checks the request the SDK handed to WeChat, and delivers WeChat's
 * SendAuth reply to the app's WXEntryActivity the way the SDK's handleIntent reads it.
 */
object WechatReply {

    /** The SDK's request to WeChat, started from [activity]: asserts it is a SendAuth request. */
    fun assertAuthRequested(activity: Activity) {
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        // Rebuilding SendAuth.Req from the extras reads back the scope the app asked for.
        assertEquals("snsapi_userinfo", SendAuth.Req(sent.extras).scope)
    }

    /** WeChat answers: [code] on success, or [errCode] (e.g. a cancel with no code). */
    fun deliver(code: String?, errCode: Int = BaseResp.ErrCode.ERR_OK): WXEntryActivity {
        val extras = Bundle()
        // toBundle writes the code and error code under the SDK's own keys.
        SendAuth.Resp().also { it.code = code; it.errCode = errCode }.toBundle(extras)
        val content = "weixin://sendresp?appid=" + WxConfig.APP_ID
        val sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token")
        extras.putString("_mmessage_content", content)
        extras.putInt("_mmessage_sdkVersion", sdkVersion)
        extras.putString("_mmessage_appPackage", "com.tencent.mm")
        // Computed from the same content, version and package strings set above, so changing any
        // of them means passing the same new value here.
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"))
        val intent = Intent().setClassName("com.parking.yobo", WXEntryActivity::class.java.name).putExtras(extras)
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }
}
