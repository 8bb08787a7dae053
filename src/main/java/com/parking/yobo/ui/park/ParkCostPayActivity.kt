/*
 * Shows the parking fee owed by one plate and takes payment for it by WeChat, Alipay or account
 * balance, with an optional coupon. initViews shows the empty view and calls loadCost, whose
 * result fills parkCostData; setData turns that data into adapter rows and reapplies any chosen
 * coupon. When the load stream completes, a tagged countdown starts that shows the remaining time
 * on the pay button and calls loadCost again when it ends, so the fee is re-queried in a loop
 * until onDestroy cancels it. The coupon list returns a choice through onActivityResult,
 * refreshCouponAmount recomputes the amount the adapter shows, and submitPay picks the payment
 * call from the selected row.
 */
package com.parking.yobo.ui.park

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrovo.common.utils.TimeCountDownUtil
import app.util.ApiClient
import app.util.DateFormatter
import app.log.Logger
import app.util.runIfEmpty
import app.util.isHidden
import app.util.showToast
import com.parking.yobo.R
import app.api.PayApi
import app.api.PlateApi
import com.parking.yobo.base.BasePayActivity
import com.parking.yobo.ui.coupon.CouponListActivity
import com.parking.yobo.ui.coupon.bean.CouponListBean
import com.parking.yobo.ui.park.adapter.ParkCostPayAdapter
import com.parking.yobo.ui.park.bean.ParkCostBean
import com.parking.yobo.ui.park.bean.ParkCostPayBean
import com.parking.yobo.ui.pay.PayResultActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.park_activity_cost_pay.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date
import java.util.regex.Pattern
import kotlin.math.floor

class ParkCostPayActivity : BasePayActivity() {

    companion object {
        /**
         * Extra key under which the caller passes the plate number that carNumber reads.
         */
        const val INTENT_CAR_NUMBER = "intent_car_number"
    }

    /**
     * Coupon returned by the coupon list; null means no discount, and its magic_id goes out as the
     * coupon with each payment request.
     */
    private var selectedCoupon: CouponListBean.CouponListData? = null
    /**
     * Undiscounted fee from the last successful load. Coupon types 0 and 3 subtract from this, not
     * from the shown amount, so picking a second coupon does not stack discounts.
     */
    private var totalMoney = 0.0f
    private val iPlateApiService by lazy { ApiClient.create(PlateApi::class.java) }
    private val iPayApiService by lazy { ApiClient.create(PayApi::class.java) }
    private val parkCostPayAdapter by lazy { ParkCostPayAdapter(this) }
    /**
     * Read once from the launching intent and sent with every cost query; null if the extra is
     * absent.
     */
    private val carNumber: String? by lazy { intent.getStringExtra(INTENT_CAR_NUMBER) }
    /**
     * Placeholder shown while no fee data is loaded or the query fails. It is inflated without
     * attaching so that initViews can add it to rlt_container itself.
     */
    private val emptyView by lazy {
        val view = layoutInflater.inflate(
                R.layout.include_search_empty,
                rlt_container,
                false
        )

        val iv = view.findViewById<ImageView>(R.id.iv_empty)
        val tv = view.findViewById<TextView>(R.id.tv_empty)

        iv.setImageResource(R.mipmap.park_no_car)
        tv.setText(R.string.park_cost_pay_no_car)

        view
    }

    /**
     * Order matters: index 0 is WeChat, 1 Alipay and 2 balance, both for the row icons in setData
     * and for the title match in submitPay.
     */
    private val payTypes by lazy { resources.getStringArray(R.array.pay_types) }

    /**
     * Sent with the cost query alongside the plate number.
     */
    private var plateType: Int? = null
    /**
     * Sent with WeChat and balance payments, together with insuranceMoney, but not with Alipay.
     */
    private var insuranceId: Int = 0
    private var insuranceMoney = 0F
    /**
     * Last fee data from the server; each payment method does nothing while it is null.
     */
    private var parkCostData: ParkCostBean.ParkCostData? = null

    override fun getLayoutId() = R.layout.park_activity_cost_pay

    override fun getToolbarTitle() = getString(R.string.park_cost_pay_title)

    override fun getPtrFrameLayout(): PtrFrameLayout? = null

    /**
     * The empty view is shown first and is hidden only when loadCost gets a successful reply.
     */
    override fun initViews() {
        rlt_container.addView(emptyView)
        emptyView.isHidden = false

        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = parkCostPayAdapter
        tv_pay.setOnClickListener { submitPay() }

        loadCost()
    }

    /**
     * 停车时长使用规则toString()方法
     */
    private fun Int?.formatKeepTime() =
            when (this) {
                // A null duration yields an empty string, so the row shows no value.
                null -> ""
                else -> {
                    // For example, 135 minutes gives hour 2 and minute 15.
                    val hour = floor(this.div(60.0)).toInt()
                    val minute = this.rem(60)
                    getString(R.string.park_cost_pay_keep_time, hour.toString(), minute.toString())
                }
            }

    /**
     * 支付车费
     */
    private fun submitPay() {
        // -1 means no payment-method row has been selected yet.
        if (parkCostPayAdapter.selectedPosition == -1) {
            showToast(R.string.park_cost_pay_not_pay)
            return
        }

        // The item index is the adapter's selected position minus one. The row's title text is
        // then matched against payTypes, and a title matching none of the first three starts no
        // payment.
        val checked = parkCostPayAdapter.getItem(parkCostPayAdapter.selectedPosition - 1).title

        when (checked) {
            payTypes[0] -> payWechat()
            payTypes[1] -> payAlipay()
            payTypes[2] -> payBalance()
        }
    }

    /**
     * 设置数据
     */
    private fun setData() {
        parkCostData?.runIfEmpty { emptyView.isHidden = false }

        parkCostData?.run {
            // Row view types: 1 is an info line, 3 is the coupon row that opens the coupon list,
            // and 2 is a selectable payment method. enter_time is multiplied by 1000 because Date
            // takes milliseconds.
            val datas = ArrayList<ParkCostPayBean>()

            // 停车场名称
            datas.add(ParkCostPayBean(park_name, 1, 0, DateFormatter.format(Date(enter_time * 1000)), false))

            // 缴费时长
            datas.add(ParkCostPayBean(getString(R.string.park_cost_pay_time), 1, 0, keep_time.formatKeepTime(), false))

            // 支付金额
            datas.add(ParkCostPayBean(getString(R.string.park_cost_pay_amount_hint), 1, 0, getString(R.string.coupon_amount_unit, pay_money.toString()), false))

            // 优惠券
            datas.add(ParkCostPayBean(getString(R.string.park_cost_pay_coupon), 3, 0, "", false))

            // Label row above the payment methods, which reuses the not-paid prompt string.
            datas.add(ParkCostPayBean(getString(R.string.park_cost_pay_not_pay), 1, 0, "", false))

            // Any entry past index 3 gets the launcher icon.
            payTypes.forEachIndexed { index, payType ->
                val icon = when (index) {
                    0 -> R.mipmap.mine_balance_wechat
                    1 -> R.mipmap.mine_balance_alipay
                    2 -> R.mipmap.mine_balance_balance
                    3 -> R.mipmap.mine_balance_union_pay
                    else -> R.mipmap.ic_launcher
                }

                datas.add(ParkCostPayBean(payType, 2, icon, "", false))
            }

            // totalMoney and the adapter amount are reset to the full fee on every reload, before
            // the coupon is reapplied below.
            totalMoney = pay_money
            parkCostPayAdapter.carNumber = plate
            parkCostPayAdapter.amount = totalMoney
            parkCostPayAdapter.replaceItems(datas)
            // The listener is replaced on every reload, so it always captures the current park_id,
            // keep_time and pay_money. Request code 12000 must match the check in
            // onActivityResult.
            parkCostPayAdapter.setItemClickListener { _, position ->
                if (3 == parkCostPayAdapter.getItemViewType(position)) {
                    val intent = Intent(this@ParkCostPayActivity, CouponListActivity::class.java)
                    intent.putExtra(CouponListActivity.INTENT_TYPE, 0)
                    intent.putExtra(CouponListActivity.INTENT_PARK_ID, park_id)
                    intent.putExtra(CouponListActivity.INTENT_KEEP_TIME, keep_time)
                    intent.putExtra(CouponListActivity.INTENT_AMOUNT, pay_money)
                    startActivityForResult(intent, 12000)
                }
            }

            // 根据优惠券重新计算
            refreshCouponAmount()
        }
    }

    /**
     * Set when the countdown ends and a reload starts, and cleared when loadCost completes or
     * fails, so a repeated finish signal cannot start an overlapping query.
     */
    private var isRefreshing = false

    /**
     * 开始倒计时刷新
     */
    private fun startTimingRefresh() {
        // Uses the class simple name as the tag, the same tag that onDestroy cancels.
        val tag = ParkCostPayActivity::class.java.simpleName
        TimeCountDownUtil.startCountDown(tag) { time, isFinish ->
            if (isFinish) {
                if (!isRefreshing) {
                    isRefreshing = true
                    loadCost()
                }
            } else {
                Logger.log(time.toString())
                tv_pay?.run {
                    // The submit string serves as a format pattern, with the remaining time filled
                    // in.
                    text = getString(R.string.park_cost_pay_submit).format(time)
                }
            }
        }
    }

    /**
     * 获取优惠券返回的数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled coupon screen leaves the current coupon in place. The cast is to a nullable
        // type, so a missing extra gives null.
        if (requestCode == 12000 && Activity.RESULT_OK == resultCode) {
            selectedCoupon = data?.getSerializableExtra(CouponListActivity.INTENT_DATA) as CouponListBean.CouponListData?

            // 根据优惠券重新计算
            refreshCouponAmount()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        val tag = ParkCostPayActivity::class.java.simpleName
        // Stops the countdown started under the same tag in startTimingRefresh.
        TimeCountDownUtil.cancelCountDown(tag)
    }

    private fun payAlipay() {
        parkCostData?.run {
            showLoadingDialog(cancelable = false)

            // Unlike the other two methods, this uses a Retrofit callback on the raw body, which
            // runs on the Android main thread. It sends only pay_id and the coupon's magic_id.
            iPayApiService.payByAlipay(pay_id, selectedCoupon?.magic_id).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    dismissLoadingDialog()
                    showToast(R.string.http_request_error)
                    Logger.log(t)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Only HTTP 200 counts as a reply; any other code shows the generic error.
                    if (response.code() == 200) {
                        val body = response.body()?.string() ?: ""

                        // The server returns either an HTML result page or an Alipay order string.
                        // Text that starts with a tag and ends with a closing tag, over any number
                        // of lines, or is a single self-closing tag, counts as HTML.
                        if (Pattern.matches("(?s)^<(.*)>.*</(.*)>|<(.*)/>", body.trim())) {
                            val html = Html.fromHtml(body).toString()
                            Logger.log(html)

                            // The page is rendered to plain text and checked for the success
                            // phrase. On a match the result screen opens; otherwise the dialog
                            // just closes with no message.
                            if (html.contains("支付成功")) {
                                startActivity(Intent(this@ParkCostPayActivity, PayResultActivity::class.java))
                                finish()
                            }

                            dismissLoadingDialog()
                        } else if (!TextUtils.isEmpty(body)) {
                            // A non-empty, non-HTML body goes to sendRequestAliPay as the order
                            // string, and the loading dialog is not closed here.
                            sendRequestAliPay(body)
                        } else {
                            dismissLoadingDialog()
                            showToast(R.string.http_request_error)
                        }
                    } else {
                        dismissLoadingDialog()
                        showToast(R.string.http_request_error)
                    }
                }
            })
        }
    }

    private fun payBalance() {
        parkCostData?.run {
            showLoadingDialog(cancelable = false)

            // A null coupon magic_id is put into the map as it is.
            val params = ApiClient.createBody(mapOf(Pair(
                    "pay_id", pay_id),
                    Pair("coupon_ids", selectedCoupon?.magic_id),
                    Pair("insurance_money", insuranceMoney),
                    Pair("insurance_id", insuranceId)))

            // subscribeOn applies upstream wherever it sits in the chain, so the request runs on
            // the io scheduler and results arrive on the main thread.
            iPayApiService.payByBalance(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        when {
                            // rt_code 1 means paid. Any other code shows the server message and
                            // leaves the screen open.
                            it.rt_code == 1 -> {
                                startActivity(Intent(this@ParkCostPayActivity, PayResultActivity::class.java))
                                finish()
                            }
                            else -> {
                                dismissLoadingDialog()
                                showToast(msg = it.msg)
                            }
                        }
                    }, {
                        Logger.log(it)
                        dismissLoadingDialog()
                        showToast(R.string.http_request_error)
                    }, {
                    })
        }
    }

    private fun payWechat() {
        parkCostData?.run {
            showLoadingDialog(cancelable = false)

            val params = ApiClient.createBody(mapOf(Pair("pay_id", pay_id),
                    Pair("coupon_ids", selectedCoupon?.magic_id),
                    Pair("insurance_money", insuranceMoney),
                    Pair("insurance_id", insuranceId)))

            iPayApiService.payByWechat(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        when {
                            // rt_code 1 opens the result screen directly, as in payBalance.
                            // rt_code 0 carries the fields passed to sendRequestWechatPay, and the
                            // loading dialog stays open in that branch.
                            it.rt_code == 1 -> {
                                startActivity(Intent(this@ParkCostPayActivity, PayResultActivity::class.java))
                                finish()
                            }
                            it.rt_code == 0 -> {
                                it.data?.run {
                                    sendRequestWechatPay(appid, partnerid, prepayid, `package`, noncestr, timestamp, sign)
                                }
                            }
                            else -> {
                                dismissLoadingDialog()
                                showToast(msg = it.msg)
                            }
                        }
                    }, {
                        Logger.log(it)
                        dismissLoadingDialog()
                        showToast(R.string.http_request_error)
                    }, {
                    })
        }
    }

    /**
     * 获取缴费信息
     */
    @SuppressLint("CheckResult")
    private fun loadCost() {
        // The dialog is closed only in onError or onComplete, never in onNext.
        showLoadingDialog(cancelable = false)

        iPlateApiService.queryPlateCost(carNumber, plateType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // rt_code 0 means success here, unlike the payment calls, where 1 does. Any
                    // other code shows the empty view, and completion of the stream still restarts
                    // the countdown.
                    if (it.rt_code == 0) {
                        emptyView.isHidden = true
                        parkCostData = it.data
                        setData()
                    } else {
                        emptyView.isHidden = false
                    }
                }, {
                    // On error the countdown is not restarted, so the fee is not queried again
                    // automatically.
                    Logger.log(it)
                    dismissLoadingDialog()
                    isRefreshing = false
                    emptyView.isHidden = false
                    showToast(R.string.http_request_error)
                }, {
                    // Completion restarts the countdown, which drives the next reload.
                    dismissLoadingDialog()
                    isRefreshing = false
                    startTimingRefresh()
                })
    }

    /**
     * 优惠券计算
     */
    private fun refreshCouponAmount() {
        // Does nothing without a coupon. Example: totalMoney 12.5 with a type 0 coupon of 5 gives
        // 7.5, while a coupon of 20 gives -7.5, which is clamped to 0 below. Unknown types leave
        // the price unchanged and clear the coupon text.
        selectedCoupon?.run {
            var realPrice = totalMoney

            // 按优惠券类型计算抵扣
            val content = when (c_type) {
                0 -> {
                    realPrice -= amount
                    getString(R.string.park_cost_pay_coupon_amount, amount.toString())
                }

                // Types 1 and 2 make the fee zero and show the adapter's current amount as the
                // discount; right after setData, that amount is the full fee.
                1 -> {
                    realPrice = 0.0f
                    getString(R.string.park_cost_pay_coupon_amount, parkCostPayAdapter.amount.toString())
                }

                2 -> {
                    realPrice = 0.0f
                    getString(R.string.park_cost_pay_coupon_amount, parkCostPayAdapter.amount.toString())
                }

                3 -> {
                    realPrice -= amount
                    getString(R.string.park_cost_pay_coupon_amount, amount.toString())
                }

                else -> ""
            }

            // 计算优惠券后的价格
            parkCostPayAdapter.items
                    .filter { it.viewType == 3 }
                    .forEach { it.content = content }

            realPrice = if (realPrice < 0) 0.0f else realPrice

            // Only the amount shown by the adapter changes here; totalMoney keeps the undiscounted
            // fee.
            parkCostPayAdapter.amount = realPrice
            parkCostPayAdapter.notifyDataSetChanged()
        }
    }
}
