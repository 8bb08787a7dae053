/*
 * Lets the user recharge a balance by picking a preset amount from a three-column grid or typing a
 * custom one, choosing a card that `queryCards` loads, and paying. `submitRecharge` checks both
 * choices, shows a loading dialog, posts the recharge, and passes the returned order number to
 * `queryOrderResult`. `queryOrderResult` then polls until the order resolves. The two adapters'
 * `selectedPosition` values are the shared state: the text watcher clears the preset selection,
 * and `submitRecharge` reads both. On success the screen sets `RESULT_OK` and finishes.
 */
package com.parking.yobo.ui.balance

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.ApiClient
import app.log.Logger
import app.util.showToast
import com.parking.yobo.R
import app.api.BalanceApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import app.balance.adapter.BalanceCardSelectAdapter
import app.balance.adapter.SingleChoiceAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.balance_activity_recharge.*

class BalanceRechargeActivity : BaseDesignPullRefreshActivity() {
    // Read from the intent extra in `initViews` and sent as `medium_id` in the recharge body;
    // `getStringExtra` yields null when the extra is absent.
    private var mediumId: String? = null

    // Its `selectedPosition` is -1 when no preset is chosen, and `submitRecharge` then takes the
    // amount from `et_other` instead.
    private val balanceRechargeAdapter: SingleChoiceAdapter by lazy { SingleChoiceAdapter(this, R.layout.balance_recycler_item_recharge) }
    // Its `selectedPosition` picks the card whose `bind_medium` is sent; a value below 0 stops
    // `submitRecharge` before any request.
    private val balanceCardAdapter: BalanceCardSelectAdapter by lazy { BalanceCardSelectAdapter(this, R.layout.balance_recycler_item_card) }

    private val iBalanceApiService: BalanceApi by lazy { ApiClient.create(BalanceApi::class.java) }

    // Raw amount strings shared by `loadAmountItems`, which formats them into labels, and
    // `submitRecharge`, which indexes them by the grid's selected position.
    private val presetAmounts: Array<out String> by lazy { resources.getStringArray(R.array.balance_recharge_amount) }

    companion object {
        const val INTENT_MEDIUM_ID = "intent_medium_id"
    }

    override fun getLayoutId(): Int {
        return R.layout.balance_activity_recharge
    }

    // Reads the extra, attaches both lists, fills them, then wires the pay button, the record link
    // and the custom-amount watcher.
    override fun initViews() {
        mediumId = intent.getStringExtra(INTENT_MEDIUM_ID)

        // Three columns, so six presets would fill two rows.
        rv_amount.layoutManager = GridLayoutManager(this, 3)
        rv_amount.adapter = balanceRechargeAdapter
        rv_card.layoutManager = LinearLayoutManager(this)
        rv_card.adapter = balanceCardAdapter

        loadAmountItems()
        loadBalanceCards()

        tv_pay.setOnClickListener {
            submitRecharge()
        }

        tv_recharge_record.setOnClickListener {
            startActivity(Intent(this, BalanceRecordActivity::class.java))
        }

        et_other.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Typing a custom amount clears the preset amount selection
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Resets and redraws only when a preset is actually selected, so typing with
                // nothing selected skips `notifyDataSetChanged`.
                if (!(balanceRechargeAdapter == null || balanceRechargeAdapter.selectedPosition == -1)) {
                    balanceRechargeAdapter.selectedPosition = -1
                    balanceRechargeAdapter.notifyDataSetChanged()
                }
            }
        })
        setupOtherAmountHint()
    }

    // The span runs from `hint.length - 1` to `hint.length`, so exactly one character gets
    // `colorPrimary`; for a five-character hint that is offsets 4 to 5.
    private fun setupOtherAmountHint() {
        val hint = getString(R.string.balance_recharge_other_amount)
        val sp = SpannableString(hint)
        // Highlight the last character of the hint
        sp.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), hint.length - 1, hint.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        tv_other.text = sp
    }

    // Supplies no pull-to-refresh frame to the base class for this screen.
    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    override fun getToolbarTitle(): String? {
        return getString(R.string.balance_recharge_title)
    }

    // Each preset is passed as the argument of the `balance_recharge_amount` format string, and
    // the labels keep the order of `presetAmounts`.
    private fun loadAmountItems() {
        val list = ArrayList<String>()
        for (amount in presetAmounts) {
            val item = getString(R.string.balance_recharge_amount, amount)
            list.add(item)
        }
        balanceRechargeAdapter.replaceItems(list)
    }

    @SuppressLint("CheckResult")
    private fun loadBalanceCards() {
        // The request runs on the io scheduler and its result is handled on the main thread. With
        // `rt_code` 0 but null data, the card list stays as it was.
        iBalanceApiService.queryCards().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ cardListBean ->
                    if (cardListBean.rt_code == 0) {
                        cardListBean.data?.let {
                            balanceCardAdapter.replaceItems(it)
                        }
                    } else {
                        showToast(msg = cardListBean.msg)
                    }
                }, { throwable ->
                    Logger.logError(throwable)
                    dismissLoadingDialog()
                    showToast(R.string.http_request_error)
                }, {
                    dismissLoadingDialog()
                })
    }

    @SuppressLint("CheckResult")
    private fun submitRecharge() {
        val amount: String
        // A preset selection takes priority; otherwise whatever text is in the custom field is
        // used.
        if (balanceRechargeAdapter.selectedPosition >= 0) {
            // Sends the raw entry from presetAmounts, not the formatted label shown in the grid.
            // The indexes match because loadAmountItems builds the labels in the same order.
            amount = presetAmounts[balanceRechargeAdapter.selectedPosition]
        } else {
            amount = et_other.text.toString()
        }
        // Only an empty amount is rejected here; typed text is sent without further parsing.
        if (TextUtils.isEmpty(amount)) {
            showToast(R.string.balance_recharge_amount_hint)
            return
        }
        if (balanceCardAdapter.selectedPosition < 0) {
            showToast(R.string.balance_recharge_card_hint)
            return
        }
        // The dialog can't be cancelled and stays up through the recharge call and every poll. It
        // is dismissed on a non-zero rt_code, on an error, or when queryOrderResult ends.
        showLoadingDialog(cancelable = false)
        // Safe to index here because the check above guarantees `selectedPosition` is at least 0.
        val bindMedium = balanceCardAdapter.getItem(balanceCardAdapter.selectedPosition).bind_medium
        // The body carries three keys: the chosen amount, the `mediumId` from the intent and the
        // selected card's `bind_medium`.
        iBalanceApiService.recharge(ApiClient.createBody(mapOf("amount" to amount, "medium_id" to mediumId, "bind_medium" to bindMedium)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ rechargeBean ->
                    if (rechargeBean.rt_code == 0) {
                        rechargeBean.data?.let {
                            // From here `queryOrderResult` owns the dialog and dismisses it when
                            // polling ends.
                            queryOrderResult(it.orderno)
                        }
                    } else {
                        dismissLoadingDialog()
                        showToast(msg = rechargeBean.msg)
                    }
                }, { throwable ->
                    Logger.logError(throwable)
                    dismissLoadingDialog()
                    showToast(R.string.http_request_error)
                }, {

                })
    }

    // Polls the order state every second while the recharge is pending
    @SuppressLint("CheckResult")
    private fun queryOrderResult(orderNo: String?) {
        // `rt_code` 0 counts as success whatever the status is. Otherwise `data.status` 0 triggers
        // another poll, and any other status shows `return_msg`.
        iBalanceApiService.queryOrderState(orderNo).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ orderBean ->
                    if (orderBean.rt_code == 0) {
                        dismissLoadingDialog()
                        showToast(R.string.balance_recharge_success)
                        // Lets a caller that started this screen for a result know the recharge
                        // went through.
                        this.setResult(Activity.RESULT_OK)
                        this.finish()
                    } else if (orderBean.data?.status == 0) {
                        // A still pending order (status 0) is queried again 1000 ms later on the
                        // main thread. Success, a failed or cancelled order, or onError ends the
                        // loop.
                        Handler().postDelayed({
                            // Each poll is a new subscription with the same order number; no
                            // counter limits the number of retries.
                            queryOrderResult(orderNo)
                        }, 1000)
                    } else {
                        dismissLoadingDialog()
                        showToast(msg = orderBean.data?.return_msg)
                    }
                }, { throwable ->
                    Logger.logError(throwable)
                    dismissLoadingDialog()
                    showToast(R.string.http_request_error)
                }, {

                })
    }
}
