/*
 * Lets the user buy one unit of a parking combo for a plate, optionally apply a coupon, and pay by
 * WeChat, Alipay or balance. initViews reads the combo from the intent, setData builds the list
 * rows, and a coupon picked in CouponListActivity returns through onActivityResult to
 * refreshAmount, which recomputes the shown amount. Paying has two phases on one button: the first
 * tap creates a server order and keeps its id in payId, then submitPay picks a pay method by the
 * selected row's title. Later taps reuse payId. A non-cancelable loading dialog spans order
 * creation and payment until a result screen opens or an error closes it.
 */
package com.parking.yobo.ui.park

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.ApiClient
import app.util.DateFormatter
import app.log.Logger
import app.util.showToast
import com.parking.yobo.R
import app.api.ParkComboApi
import app.api.PayApi
import com.parking.yobo.base.BasePayActivity
import com.parking.yobo.ui.coupon.CouponListActivity
import com.parking.yobo.ui.coupon.bean.CouponListBean
import com.parking.yobo.ui.park.adapter.ParkComboPayAdapter
import com.parking.yobo.ui.park.bean.ParkComboBean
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
import java.util.ArrayList
import java.util.Date
import java.util.regex.Pattern

class ParkComboPayActivity : BasePayActivity() {

    private val iPayApiService: PayApi by lazy {
        ApiClient.create(PayApi::class.java)
    }

    /**
     * Order matters: setData picks each payment row's icon by index here (0 WeChat, 1 Alipay, 2
     * balance, 3 UnionPay, others the launcher icon), and submitPay compares titles against
     * entries 0 to 2.
     */
    private val payTypes: Array<String> by lazy {
        resources.getStringArray(R.array.pay_types)
    }

    private val iParkComboCardApiService: ParkComboApi by lazy {
        ApiClient.create(ParkComboApi::class.java)
    }

    private val parkComboPayAdapter: ParkComboPayAdapter by lazy {
        ParkComboPayAdapter(this)
    }

    /**
     * Full combo price, set once in setData. refreshAmount starts from it on every call, so a
     * second coupon replaces the first discount instead of stacking on it. It is also the amount
     * passed to the coupon list.
     */
    private var realAmount: Float = 0f
    private var parkCombo: ParkComboBean.ParkComboData? = null

    /**
     * Stays null until createOrder gets rt_code 0 with data. From then on the pay button skips
     * order creation, and every retry pays the same order id.
     */
    private var payId: Int? = null

    /**
     * Only its magic_id reaches the server, as coupon_ids in all three pay calls. The reduced
     * amount is only shown on screen.
     */
    private var coupon: CouponListBean.CouponListData? = null

    //保险费用
    private var insuranceMoney = 0f
    //保险id
    private var insuranceId = 0

    override fun getLayoutId() = R.layout.park_activity_cost_pay

    override fun initViews() {
        // A missing extra leaves parkCombo null. setData then builds no rows, and createOrder and
        // the pay methods do nothing because they run only inside parkCombo?.let or run.
        parkCombo = intent.getSerializableExtra(INTENT_DATA) as ParkComboBean.ParkComboData?

        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = parkComboPayAdapter

        tv_pay.setOnClickListener {
            if (payId == null) {
                createOrder()
            } else {
                submitPay()
            }
        }
        tv_pay.setText(R.string.park_combo_pay_submit)

        setData()
    }

    private fun setData() {
        parkCombo?.let {
            val list = ArrayList<ParkCostPayBean>()

            // 单位
            var unit: String = ""

            // Without a title view, the title is left alone and unit stays empty for the hint and
            // expired rows. axis_type 2, 9 and 10 select the year, quarter and half-year strings,
            // and any other value selects the month ones.
            getTitleView()?.let { titleView ->
                parkCombo?.let { combo ->
                    unit = when (combo.axis_type) {
                        2 -> {
                            titleView.setText(R.string.park_combo_pay_year_title)
                            getString(R.string.park_combo_car_year_unit)
                        }
                        9 -> {
                            titleView.setText(R.string.park_combo_pay_quarter_title)
                            getString(R.string.park_combo_car_quarter_unit)
                        }
                        10 -> {
                            titleView.setText(R.string.park_combo_pay_half_year_title)
                            getString(R.string.park_combo_car_half_year_unit)
                        }
                        else -> {
                            titleView.setText(R.string.park_combo_pay_month_title)
                            getString(R.string.park_combo_car_month_unit)
                        }
                    }
                }
            }

            // The second argument is the row's view type: 1 for plain info rows, 3 for the coupon
            // row that the click listener and refreshAmount look for, and 2 for payment rows.
            list.add(ParkCostPayBean(getString(R.string.park_combo_hint), 1, R.mipmap.mine_balance_balance, unit, false, true))
            list.add(ParkCostPayBean(getString(R.string.park_combo_expired), 1, R.mipmap.mine_balance_balance, unit, false, true))
            // next_end_time is in seconds and toMillis scales it for Date. A null value becomes 0,
            // the start of the epoch.
            list.add(ParkCostPayBean(getString(R.string.park_combo_expired_time), 1, 0, DateFormatter.format(Date(toMillis(it.next_end_time)), "yyyy年MM月dd日"), false, true))
            list.add(ParkCostPayBean(getString(R.string.park_combo_amount), 1, R.mipmap.mine_balance_balance, it.price.toString(), false, true))

            list.add(ParkCostPayBean(getString(R.string.park_combo_coupon), 3, R.mipmap.mine_balance_balance, "", true))

            // Header above the payment rows, with icon -1. Its text is the same string that
            // submitPay toasts when no method is picked.
            list.add(ParkCostPayBean(getString(R.string.park_cost_pay_not_pay), 1, -1, "", false))
            payTypes.forEachIndexed { index, payType ->
                val icon = when (index) {
                    0 -> R.mipmap.mine_balance_wechat
                    1 -> R.mipmap.mine_balance_alipay
                    2 -> R.mipmap.mine_balance_balance
                    3 -> R.mipmap.mine_balance_union_pay
                    else -> R.mipmap.ic_launcher
                }
                list.add(ParkCostPayBean(payType, 2, icon, "", false))
            }

            // The adapter's shown amount starts at the full price. refreshAmount later overwrites
            // it, but it never changes realAmount.
            realAmount = it.price
            parkComboPayAdapter.setCarNumber(it.plate)
            parkComboPayAdapter.setAmount(realAmount)
            parkComboPayAdapter.replaceItems(list)

            // 点击优惠券项时打开优惠券列表
            parkComboPayAdapter.setItemClickListener { _, position ->
                if (3 == parkComboPayAdapter.getItemViewType(position)) {
                    // Only the coupon row opens the list. The park number and full price go along,
                    // and request code 12000 must match the check in onActivityResult.
                    val intent = Intent(this, CouponListActivity::class.java)
                    intent.putExtra(CouponListActivity.INTENT_TYPE, 1)
                    intent.putExtra(CouponListActivity.INTENT_PARK_ID, it.park_number)
                    intent.putExtra(CouponListActivity.INTENT_KEEP_TIME, 0)
                    intent.putExtra(CouponListActivity.INTENT_AMOUNT, realAmount)
                    startActivityForResult(intent, 12000)
                }
            }

            // No coupon is set on the first build, so this does nothing until onActivityResult
            // stores one.
            refreshAmount()
        }
    }

    /**
     * Seconds to milliseconds, e.g. 1500 becomes 1500000; null gives 0.
     */
    private fun toMillis(seconds: Long?): Long {
        return if (seconds != null) seconds * 1000 else 0
    }

    /**
     * 优惠券刷新对应的价格
     */
    private fun refreshAmount() {
        // Does nothing without a coupon. When onActivityResult stores null, the coupon row and
        // amount keep what they showed before.
        coupon?.run {
            var realPrice = realAmount
            val couponName: String
            val couponAmount: Float
            // c_type 0 and 3 subtract the coupon amount from the full price, e.g. 100 with 30 off
            // gives 70. Types 1 and 2 set the price to 0 and label the coupon with whatever amount
            // the adapter shows at that moment. Any other type shows the full price and a blank
            // coupon label.
            when (c_type) {
                0 -> {
                    couponAmount = amount
                    couponName = getString(R.string.park_cost_pay_coupon_amount, couponAmount.toString())
                    realPrice -= couponAmount
                }
                1 -> {
                    couponAmount = parkComboPayAdapter.getAmount()
                    couponName = getString(R.string.park_cost_pay_coupon_amount, couponAmount.toString())
                    realPrice = 0f
                }
                2 -> {
                    couponAmount = parkComboPayAdapter.getAmount()
                    couponName = getString(R.string.park_cost_pay_coupon_amount, couponAmount.toString())
                    realPrice = 0f
                }
                3 -> {
                    couponAmount = amount
                    couponName = getString(R.string.park_cost_pay_coupon_amount, couponAmount.toString())
                    realPrice -= couponAmount
                }
                else -> couponName = ""
            }

            // Only the coupon row, view type 3, gets the label, and notifyDataSetChanged below
            // redraws it.
            parkComboPayAdapter.getItems().forEach { item ->
                when (item.viewType) {
                    3 -> item.content = couponName

                    else -> {

                    }
                }
            }

            // A coupon larger than the price, e.g. 120 off 100, would give -20 and is shown as 0.
            if (realPrice < 0) realPrice = 0f
            parkComboPayAdapter.setAmount(realPrice)
            parkComboPayAdapter.notifyDataSetChanged()
        }

    }


    private fun createOrder() {
        parkCombo?.run {
            // Not cancelable, so a second tap cannot create a second order while this one is made.
            showLoadingDialog(cancelable = false)
            // Asks for one unit for this plate and park. The price is not sent.
            val params = mapOf<String, Any?>(
                    "plate" to plate,
                    "park_number" to park_number,
                    "buy_number" to 1
            )

            iParkComboCardApiService.createOrder(ApiClient.createBody(params))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // With rt_code 0 and data, order_id becomes payId and payment starts at
                        // once with the dialog still up. Any other code only toasts the server
                        // msg. That case, and rt_code 0 without data, leave payId null, so
                        // onComplete closes the dialog.
                        when (it.rt_code) {
                            0 -> {
                                it.data?.run {
                                    payId = order_id
                                    submitPay()
                                }
                            }
                            else -> this@ParkComboPayActivity.showToast(msg = it.msg)
                        }
                    }, {
                        // payId stays null here, so the next tap tries to create the order again.
                        Logger.log(it)
                        this@ParkComboPayActivity.dismissLoadingDialog()
                        this@ParkComboPayActivity.showToast(R.string.http_request_error)
                    }, {
                        // Once the order is made, the payment keeps the dialog until its answer.
                        if (payId == null) this@ParkComboPayActivity.dismissLoadingDialog()
                    })
        }

    }


    private fun submitPay() {
        // -1 means no payment row is selected. The dialog is closed here because createOrder may
        // have opened it, and its onComplete will not close it once payId is set. The next tap
        // comes straight back here.
        when (parkComboPayAdapter.getSelectedPosition()) {
            -1 -> {
                dismissLoadingDialog()
                showToast(R.string.park_cost_pay_not_pay)
                return
            }
            else -> {
                // Payment rows are matched by their title against the pay_types strings. Only the
                // first three entries lead anywhere. A selected row with any other title, such as
                // the fourth entry, only closes the dialog of a new order.
                when (parkComboPayAdapter.getItem(parkComboPayAdapter.getSelectedPosition() - 1).title) {
                    payTypes[0] -> payByWechat()
                    payTypes[1] -> payByAlipay()
                    payTypes[2] -> payByBalance()
                    else -> dismissLoadingDialog()
                }
            }
        }
    }

    private fun payByWechat() {
        parkCombo?.let {
            showLoadingDialog(cancelable = false)
            // insuranceMoney and insuranceId are not assigned anywhere in this class, so both go
            // out as 0. coupon_ids is null when no coupon was chosen.
            val params = mapOf<String, Any?>(
                    "pay_id" to payId,
                    "coupon_ids" to coupon?.magic_id,
                    "insurance_money" to insuranceMoney,
                    "insurance_id" to insuranceId
            )
            iPayApiService.payByWechat(ApiClient.createBody(params))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        when {
                            // rt_code 1 opens the result screen directly, without calling
                            // sendRequestWechatPay.
                            it.rt_code == 1 -> {
                                startActivity(Intent(this, PayResultActivity::class.java))
                                finish()

                            }
                            // rt_code 0 carries the signed WeChat fields, which go to
                            // sendRequestWechatPay while the dialog stays open.
                            it.rt_code == 0 -> {
                                it.data?.run {
                                    sendRequestWechatPay(appid, partnerid, prepayid, `package`, noncestr, timestamp, sign)
                                }
                            }
                            else -> {
                                this@ParkComboPayActivity.dismissLoadingDialog()
                                this@ParkComboPayActivity.showToast(msg = it.msg)
                            }
                        }
                    }, {
                        Logger.log(it)
                        this@ParkComboPayActivity.dismissLoadingDialog()
                        this@ParkComboPayActivity.showToast(R.string.http_request_error)
                    }, {

                    })
        }
    }

    private fun payByAlipay() {
        parkCombo?.let {
            showLoadingDialog(cancelable = false)
            // Unlike the other two methods, this uses a Retrofit Call and sends only payId and the
            // coupon id. Retrofit delivers both callbacks on the Android main thread, so the
            // dialog and toasts are handled directly.
            iPayApiService.payByAlipay(payId, coupon?.magic_id).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    this@ParkComboPayActivity.dismissLoadingDialog()
                    this@ParkComboPayActivity.showToast(R.string.http_request_error)
                    Logger.log(t)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Only HTTP 200 is read. Any other status ends like a network failure, with
                    // the generic error toast.
                    if (response.code() == 200) {
                        // string() reads the body once. A missing body becomes empty and reaches
                        // the error branch below.
                        val body = response.body()?.string() ?: ""
                        // A body that is markup as a whole counts as a server page. For example,
                        // "<html><body>x</body></html>" matches the first alternative and "<p/>"
                        // the second, while text that does not start with < falls through.
                        if (Pattern.matches("(?s)^<(.*)>.*</(.*)>|<(.*)/>", body.trim())) {
                            val htmlContent = Html.fromHtml(body).toString()
                            Logger.log(htmlContent)
                            // The page's plain text decides the outcome: with the success phrase,
                            // the result screen opens. In either case the dialog closes, and no
                            // toast is shown when the phrase is missing.
                            if (htmlContent.contains("支付成功")) {
                                startActivity(Intent(this@ParkComboPayActivity, PayResultActivity::class.java))
                                finish()
                            }
                            this@ParkComboPayActivity.dismissLoadingDialog()
                        } else if (!TextUtils.isEmpty(body)) {
                            // Any other non-empty body is handed whole to sendRequestAliPay.
                            sendRequestAliPay(body)
                        } else {
                            this@ParkComboPayActivity.dismissLoadingDialog()
                            this@ParkComboPayActivity.showToast(R.string.http_request_error)
                        }
                    } else {
                        this@ParkComboPayActivity.dismissLoadingDialog()
                        this@ParkComboPayActivity.showToast(R.string.http_request_error)
                    }
                }
            })
        }
    }

    private fun payByBalance() {
        parkCombo?.let {
            showLoadingDialog(cancelable = false)
            // Same body as payByWechat: insurance values of 0, and a null coupon_ids when no
            // coupon was chosen.
            val params = mapOf<String, Any?>(
                    "pay_id" to payId,
                    "coupon_ids" to coupon?.magic_id,
                    "insurance_money" to insuranceMoney,
                    "insurance_id" to insuranceId
            )
            iPayApiService.payByBalance(ApiClient.createBody(params))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // Only rt_code 1 counts as paid here. Any other code, 0 included, closes
                        // the dialog and shows the server msg.
                        when (it.rt_code) {
                            1 -> {
                                startActivity(Intent(this@ParkComboPayActivity, PayResultActivity::class.java))
                                finish()
                            }

                            else -> {
                                this@ParkComboPayActivity.dismissLoadingDialog()
                                this@ParkComboPayActivity.showToast(msg = it.msg)
                            }
                        }
                    }, {
                        Logger.log(it)
                        this@ParkComboPayActivity.dismissLoadingDialog()
                        this@ParkComboPayActivity.showToast(R.string.http_request_error)
                    }, {

                    })
        }

    }

    /**
     * Returns null, so this screen supplies no pull-to-refresh frame.
     */
    override fun getPtrFrameLayout(): PtrFrameLayout? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or another request code leaves the coupon untouched. On RESULT_OK,
        // null data or a missing extra sets coupon to null, and refreshAmount then changes nothing
        // on screen.
        if (requestCode == 12000 && Activity.RESULT_OK == resultCode) {
            coupon = data?.getSerializableExtra(CouponListActivity.INTENT_DATA) as CouponListBean.CouponListData?
            refreshAmount()
        }
    }

    companion object {
        const val INTENT_DATA = "intent_data"
    }
}
