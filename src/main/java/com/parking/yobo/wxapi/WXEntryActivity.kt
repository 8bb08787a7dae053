/*
 * Serves as the entry activity that the WeChat SDK opens to deliver login results. `onCreate` and
 * `onNewIntent` pass the incoming intent to `IWXAPI.handleIntent`, which calls back `onReq` or
 * `onResp`. `onResp` logs a localised text for the error code, posts a `WechatAuthEvent` on the
 * default EventBus for auth responses, and then finishes the activity. The companion's
 * `sendOauthRequest` starts this flow from elsewhere, using an `IWXAPI` that the caller supplies.
 */
package com.parking.yobo.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import app.config.WxConfig
import app.log.Logger
import com.parking.yobo.R
import com.parking.yobo.event.WechatAuthEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : Activity(), IWXAPIEventHandler, Handler.Callback {
    companion object {
        /**
         * Returns only whether `sendReq` dispatched the request. The user's actual answer arrives
         * later, through `onResp` of this activity.
         */
        fun sendOauthRequest(api: IWXAPI): Boolean {
            val request = SendAuth.Req()
            request.apply {
                scope = "snsapi_userinfo"//授权信息
                state = "demoapp"
            }
            return api.sendReq(request)
        }
    }

    /**
     * Lazy, so it is created on first use in `onCreate`, once the activity's context is available.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, false)//  创建WXAPI
    }


    override fun handleMessage(msg: Message): Boolean {
        return true
    }

    private fun parseSendAuth(baseResp: SendAuth.Resp?) {
        // `success` reflects only whether a response object is present, not its `errCode`.
        // Subscribers get the code, which can be null, and must judge the outcome from it.
        val success = baseResp != null
        val authCode = baseResp?.code
        EventBus.getDefault().post(WechatAuthEvent(authCode, success))
    }

    private val handler: Handler by lazy {
        Handler(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 接收到分享以及登录的intent传递handleIntent方法，处理结果
        try {
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        api.unregisterApp()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so later calls to `getIntent` return it rather than the launch
        // intent.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    // 请求回调
    override fun onReq(req: BaseReq) {

    }

    // 发送到微信请求的响应结果
    override fun onResp(resp: BaseResp) {
        val errCode = resp.errCode
        // Each known SDK error code maps to its own string resource, and any other code falls back
        // to the generic unknown-error text.
        val errTip = getString(when (errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                R.string.wechat_error_code_success
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                R.string.wechat_error_code_cancel
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                R.string.wechat_error_code_deny
            }
            BaseResp.ErrCode.ERR_UNSUPPORT -> {
                R.string.wechat_error_code_unsupported
            }
            else -> {
                R.string.wechat_error_code_unknown
            }
        })
        Logger.log(errTip + ", type=" + resp.type)
        // Only `COMMAND_SENDAUTH` responses publish an event, and they are cast to
        // `SendAuth.Resp`. Other response types are only logged.
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH//登陆
            -> parseSendAuth(resp as SendAuth.Resp)
        }
        // Closes the activity after every response, whatever its type or code.
        finish()
    }
}
