/*
 * Shows an account balance and the cards bound to it in one RecyclerView, backed by a single
 * adapter that holds both the amount and the card list. The medium id read from the launching
 * intent is copied into the adapter and sent with the balance and unbind requests. Each onResume
 * reloads the balance and the cards. Network calls run on the io scheduler and deliver their
 * results on the main thread. Unbinding goes through a confirmation dialog, then a blocking
 * loading dialog, and on success clears and refetches the cards.
 */
package com.parking.yobo.ui.balance

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.ResourceIds
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import app.util.ApiClient
import app.log.Logger
import app.util.showToast
import com.dorrovo.common.activity.BaseActivity
import com.parking.yobo.R
import app.api.BalanceApi
import app.balance.adapter.BalanceAdapter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class BalanceActivity : BaseActivity() {
    val iBalanceApiService by lazy { ApiClient.create(BalanceApi::class.java) }

    val balanceAdapter by lazy { BalanceAdapter(this) }
    /**
     * Set from the intent extra in initViews; if the extra is absent it stays null and is passed
     * as is into the request maps.
     */
    private var mediumId: String? = null

    override fun getLayoutId() = R.layout.balance_activity_balance

    override fun initViews() {
        mediumId = intent.getStringExtra(INTENT_MEDIUM_ID)
        // The adapter keeps its own reference to the same id, so its rows can use it without going
        // back through the activity.
        balanceAdapter.mediumId = mediumId
        findViewById<ImageView>(R.id.base_iv_toolbar_back).apply {
            setImageResource(R.mipmap.arrow_while_back)
            setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.base_tv_toolbar_title).apply {
            setText(R.string.mine_balance_title)
            setTextColor(resources.getColor(R.color.white))
        }
        findViewById<View>(R.id.base_rlt_toolbar).setBackgroundColor(Color.TRANSPARENT)

        findViewById<RecyclerView>(ResourceIds.rv_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ResourceIds.rv_content).adapter = balanceAdapter
    }

    override fun hasTransparentStatus() = true

    override fun onResume() {
        super.onResume()

        // Running both loads here refreshes the data whenever the screen returns to the
        // foreground, not only on first display.
        loadBalance()
        loadCardList()
    }

    @SuppressLint("CheckResult")
    fun loadBalance() {
        iBalanceApiService.queryBalance(
            ApiClient.createBody(
                mapOf(
                    "medium_id" to mediumId
                )
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ balanceAmountBean ->
                if (balanceAmountBean.rt_code == 0) {
                    // A missing data object shows 0 instead of the previous amount; only position
                    // 0 is notified, so the amount is drawn by the first row.
                    balanceAdapter.amount = balanceAmountBean.data?.account_balance ?: 0
                    balanceAdapter.notifyItemChanged(0)
                } else {
                    showToast(R.string.balance_get_balance_error)
                }
            }, {}, {})
    }

    @SuppressLint("CheckResult")
    fun loadCardList() {
        iBalanceApiService.queryCards()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({

                when (it.rt_code) {
                    0 -> {
                        // Only code 0 with non-null data replaces the list. Any other code is
                        // ignored silently and the old cards stay. Clearing before addAll replaces
                        // the list rather than appending to it.
                        it.data?.apply {
                            balanceAdapter.cards.clear()
                            balanceAdapter.cards.addAll(this)
                            balanceAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }, {
                Logger.logError(it)
            }, {

            })
    }

    fun unbind(bindMedium: String) {
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.balance_dialog_unbind)
            .setNegativeButton(R.string.balance_dialog_negative) { di, _ ->
                di.dismiss()
            }
            .setPositiveButton(R.string.balance_dialog_positive) { di, which ->
                di.dismiss()
                // The request starts only from the positive button; the negative button just
                // closes the dialog.
                requestUnbind(bindMedium)
            }.create()
        dialog.show()
    }

    @SuppressLint("CheckResult")
    fun requestUnbind(bindMedium: String) {
        // The non-cancelable dialog blocks input until the error or completion callback dismisses
        // it.
        showLoadingDialog(cancelable = false)
        iBalanceApiService.unbindCard(ApiClient.createBody(mapOf("medium_id" to mediumId, "bind_medium" to bindMedium)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.rt_code == 0) {
                    showToast(R.string.balance_unbind)
                    // Clearing first removes the unbound card at once, even if the reload that
                    // follows fails.
                    balanceAdapter.cards.clear()
                    balanceAdapter.notifyDataSetChanged()
                    loadCardList()
                } else {
                    // A non-zero code shows the server's message. The loading dialog is still
                    // closed by the completion callback.
                    showToast(msg = it.msg)
                }
            }, {
                Logger.logError(it)
                dismissLoadingDialog()
                showToast(R.string.http_request_error)
            }, { dismissLoadingDialog() })
    }

    companion object {
        /**
         * Extra key under which the launching intent supplies the medium id.
         */
        const val INTENT_MEDIUM_ID = "intent_medium_id"
    }
}
