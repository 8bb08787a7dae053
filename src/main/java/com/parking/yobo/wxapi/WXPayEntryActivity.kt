/*
 * Serves as the payment counterpart of the login entry activity. The SDK opens it with an intent,
 * `handleIntent` dispatches to `onReq` or `onResp`, and `onResp` logs a localised text for the
 * error code. For pay responses, it posts a `WechatPayEvent` with the raw code and message on the
 * default EventBus, then finishes. The companion's `sendPayRequest` starts a payment with a
 * caller-built `PayReq`.
 */
package com.parking.yobo.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.config.WxConfig
import app.log.Logger
import com.parking.yobo.R
import com.parking.yobo.event.WechatPayEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    companion object {
        const val RESULT_PAY_ERROR = -1
        const val RESULT_PAY_CANCELED = -2
        const val RESULT_PAY_SUCCESS = 0

        /**
         * The caller must fill in the `PayReq` completely. The returned boolean only reports
         * whether the request was dispatched, and the payment outcome arrives through `onResp`.
         */
        fun sendPayRequest(api: IWXAPI, payReq: PayReq): Boolean {
            return api.sendReq(payReq)
        }
    }

    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, false)//  创建WXAPI
    }

    /**
     * A null response posts nothing. Otherwise the `errCode` and `errStr` are forwarded unchanged,
     * and subscribers interpret them.
     */
    private fun parsePayResult(baseResp: BaseResp?) {
        if (baseResp == null) {
            return
        }
        EventBus.getDefault().post(WechatPayEvent(baseResp.errCode, baseResp.errStr))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // An exception from `handleIntent` is printed and swallowed rather than crashing the
            // activity.
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        api.unregisterApp()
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
        // Unlike the login entry, an incoming request from WeChat closes this activity immediately
        // without being handled.
        finish()
    }

    // 发送到微信请求的响应结果
    override fun onResp(resp: BaseResp) {
        val errCode = resp.errCode
        // Each known SDK error code maps to its own string resource, and any other code falls back
        // to the generic unknown-error text. This text is used only for logging.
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
        // Only `COMMAND_PAY_BY_WX` responses reach `parsePayResult`. Other response types are only
        // logged.
        when (resp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX//微信支付回调
            -> parsePayResult(resp)
        }
        // Closes the activity after every response, whatever its type or code.
        finish()
    }
}
