package com.parking.yobo.base

import android.content.Intent
import android.widget.TextView
import app.config.WxConfig
import app.log.Logger
import app.ui.theme.dismissLoadingDialog
import app.util.showToast
import com.alipay.sdk.app.PayTask
import com.parking.yobo.R
import com.parking.yobo.event.WechatPayEvent
import com.parking.yobo.ui.pay.PayResultActivity
import com.parking.yobo.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of the pay screens: hands an order to WeChat or Alipay. WeChat answers through
 * WXPayEntryActivity as a WechatPayEvent; a paid order opens PayResultActivity, any other answer
 * is toasted. The loading dialog the caller showed stays up until the answer comes.
 */
abstract class BasePayActivity : BaseDesignPullRefreshActivity() {

    private val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, false)
    }

    override fun hasEvent() = true

    fun getTitleView(): TextView? = mTvToolbarTitle

    fun sendRequestWechatPay(appid: String?, partnerid: String?, prepayid: String?, packageValue: String?,
                             noncestr: String?, timestamp: String?, sign: String?) {
        val req = PayReq()
        req.appId = appid
        req.partnerId = partnerid
        req.prepayId = prepayid
        req.packageValue = packageValue
        req.nonceStr = noncestr
        req.timeStamp = timestamp
        req.sign = sign
        WXPayEntryActivity.sendPayRequest(wxApi, req)
    }

    /**
     * The Alipay SDK blocks while it pays, so it runs on io; resultStatus 9000 is paid.
     */
    fun sendRequestAliPay(orderString: String) {
        Observable.fromCallable { PayTask(this).payV2(orderString, true) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onPayResult(it["resultStatus"] == "9000")
            }, {
                Logger.logError(it)
                onPayResult(false)
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatPayEvent(event: WechatPayEvent) {
        onPayResult(event.errCode == BaseResp.ErrCode.ERR_OK)
    }

    private fun onPayResult(paid: Boolean) {
        dismissLoadingDialog()
        if (paid) {
            startActivity(Intent(this, PayResultActivity::class.java))
            finish()
        } else {
            showToast(R.string.pay_result_failure)
        }
    }
}
