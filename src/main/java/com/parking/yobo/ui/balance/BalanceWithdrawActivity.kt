/*
 * Withdraws balance to a card the user picks. initViews reads the medium id and balance from the
 * launching intent, shows the balance and loads the cards into a selectable adapter. Tapping the
 * withdraw view checks that an amount is entered and a card is selected, then posts the amount,
 * the medium id and the card's bind_medium. The returned order number goes to queryOrderResult.
 * Its WithdrawResultConsumer either finishes with RESULT_OK, queries again through
 * RetryWithdrawRunnable, or shows the order's return message. Each network call here runs on the
 * io scheduler and delivers its result on the main thread.
 */
package com.parking.yobo.ui.balance

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import app.util.ApiClient
import app.log.Logger
import app.util.showToast
import com.parking.yobo.R
import app.api.BalanceApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.balance.adapter.BalanceCardSelectAdapter
import com.parking.yobo.ui.balance.bean.BalanceOrderBean
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog

import `in`.srain.cube.views.ptr.PtrFrameLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.balance_activity_withdraw.*

class BalanceWithdrawActivity : BaseDesignPullRefreshActivity() {
    // Intent extra keys the launcher sets; if INTENT_BALANCE is missing, balance reads as 0F, and
    // if INTENT_MEDIUM_ID is missing, mediumId stays null.
    companion object {
        const val INTENT_MEDIUM_ID = "intent_medium_id"
        const val INTENT_BALANCE = "intent_balance"
    }

    // Read once in initViews and sent unchanged as medium_id with every withdraw request.
    private var mediumId: String? = null
    private var balance = 0F

    // Holds the cards; a negative selectedPosition means no card is chosen, which blocks
    // requestWithdraw.
    private val balanceCardAdapter by lazy {
        BalanceCardSelectAdapter(this, R.layout.balance_recycler_item_card)
    }

    private val iBalanceApiService by lazy {
        ApiClient.create(BalanceApi::class.java)
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.balance_withdraw_submit)
    }

    override fun getLayoutId(): Int {
        return R.layout.balance_activity_withdraw
    }

    override fun initViews() {
        mediumId = intent.getStringExtra(INTENT_MEDIUM_ID)
        balance = intent.getFloatExtra(INTENT_BALANCE, 0F)

        rv_card.layoutManager = LinearLayoutManager(this)
        rv_card.adapter = balanceCardAdapter
        tv_withdraw.setOnClickListener {
            requestWithdraw()
        }
        // The same float fills both placeholders through Float.toString, so a balance of 12.5F
        // shows as "12.5" twice.
        tv_balance.text = getString(
            R.string.balance_withdraw_balance,
            balance.toString(),
            balance.toString()
        )
        loadCardList()
    }

    @SuppressLint("CheckResult")
    private fun loadCardList() {
        // Wherever subscribeOn sits in the chain, the query runs on io and observeOn delivers to
        // the main thread. A non-zero rt_code shows the server message, and null data leaves the
        // list unchanged.
        iBalanceApiService.queryCards()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ bean ->
                if (bean.rt_code == 0) {
                    bean.data?.let {
                        balanceCardAdapter.replaceItems(it)
                    }
                } else {
                    showToast(
                        msg = bean.msg
                    )
                }
            }, { throwable ->
                Logger.logError(throwable)
                dismissLoadingDialog()
                showToast(R.string.http_request_error)
            }, {
                dismissLoadingDialog()
            })
    }

    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    @SuppressLint("CheckResult")
    private fun requestWithdraw() {
        // Only emptiness is checked here, so text such as "0" or "12.34" is sent exactly as typed.
        val amount = et_amount.text.toString()
        if (TextUtils.isEmpty(amount)) {
            showToast(R.string.balance_withdraw_amount_hint)
            return
        }
        if (balanceCardAdapter.selectedPosition < 0) {
            showToast(R.string.balance_withdraw_card_hint)
            return
        }
        // The dialog stays up through the withdraw call and all order-state polling; it is
        // dismissed on a failure or when the order ends.
        showLoadingDialog()
        // Values may be null, because mediumId and the card's bind_medium are both nullable before
        // ApiClient.createBody builds the request.
        val data = mutableMapOf<String, String?>()
        data["amount"] = amount
        data["medium_id"] = mediumId
        val card = balanceCardAdapter.getItem(balanceCardAdapter.selectedPosition)
        val bindMedium: String? = card.bind_medium
        data["bind_medium"] = bindMedium
        val body = ApiClient.createBody(data)
        iBalanceApiService.withdraw(body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    if (it.rt_code == 0) {
                        it.data?.let {
                            // The returned order number drives the polling in queryOrderResult.
                            queryOrderResult(it.orderno)
                        }
                    } else {
                        // A non-zero rt_code ends the flow here, so no order polling starts.
                        dismissLoadingDialog()
                        showToast(msg = it.msg)
                    }
                },
                {
                    Logger.logError(it)
                    dismissLoadingDialog()
                    showToast(R.string.http_request_error)
                },
                EmptyWithdrawCompleteAction
            )
    }

    // Polls the order state while it is pending (status 0), until rt_code is 0, the order fails or
    // a request errors, waiting one second between queries.
    @SuppressLint("CheckResult")
    fun queryOrderResult(orderNo: String?) {
        // Each call sends one fresh state request with its own WithdrawResultConsumer that carries
        // the same orderNo forward.
        iBalanceApiService.queryOrderState(orderNo)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                WithdrawResultConsumer(this, orderNo),
                {
                    Logger.logError(it)
                    dismissLoadingDialog()
                    showToast(R.string.http_request_error)
                },
                EmptyCompleteAction
            )
    }

    // Completion needs no work, because the success and error callbacks already handle the dialog.
    private object EmptyWithdrawCompleteAction : io.reactivex.functions.Action {
        override fun run() {
            // do nothing
        }
    }

    // Checks rt_code first, then data.status. For example, rt_code 1 with status 0 waits 1000 ms
    // and queries again, while rt_code 1 with status 2 shows return_msg and stops.
    private class WithdrawResultConsumer(
        private val activity: BalanceWithdrawActivity,
        private val orderNo: String?
    ) : Consumer<BalanceOrderBean> {
        override fun accept(orderBean: BalanceOrderBean) {
            if (orderBean.rt_code == 0) {
                // success
                activity.dismissLoadingDialog()
                activity.showToast(R.string.balance_withdraw_success)
                // The result is set before finish, so the launching activity receives RESULT_OK.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else if (orderBean.data?.status == 0) {
                // not finished yet, query the order state again after a second
                Handler().postDelayed(RetryWithdrawRunnable(this), 1000L)
            } else {
                // failed or cancelled: the bank's message
                activity.dismissLoadingDialog()
                activity.showToast(msg = orderBean.data?.return_msg)
            }
        }

        /**
         * Posted through a Handler created in accept, which runs on the main thread, so the next
         * query also starts from the main looper.
         */
        private class RetryWithdrawRunnable(
            private val consumer: WithdrawResultConsumer
        ) : Runnable {
            override fun run() {
                consumer.activity.queryOrderResult(consumer.orderNo)
            }
        }
    }

    // The order-state completion is a no-op; all outcomes are decided in WithdrawResultConsumer.
    private object EmptyCompleteAction : io.reactivex.functions.Action {
        override fun run() {
            // do nothing
        }
    }
}
