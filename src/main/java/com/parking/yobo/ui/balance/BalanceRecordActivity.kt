/*
 * Shows a paged list of balance orders for one `type` taken from the intent, fetching pages of
 * `pageSize` through `queryOrderList`. Pull-to-refresh resets to page 1, and scrolling to the end
 * requests the next page when the adapter reports load-more as active. The `loading` flag guards
 * both triggers, so neither starts while the other is in flight. `loadRecords` clears the flag and
 * ends the refresh animation on error or completion.
 */
package com.parking.yobo.ui.balance

import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrovo.common.listener.OnRecyclerLoadMoreScrollListener
import app.util.ApiClient
import app.log.Logger
import app.util.showToast
import com.parking.yobo.R
import app.api.BalanceApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.balance.adapter.BalanceRecordAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.balance_activity_record.*

class BalanceRecordActivity : BaseDesignPullRefreshActivity() {
    private val iBalanceApiService: BalanceApi by lazy { ApiClient.create(BalanceApi::class.java) }
    private val balanceRecordAdapter: BalanceRecordAdapter by lazy { BalanceRecordAdapter(this) }
    // Selects the order list on the server and the toolbar title; defaults to 0 when the extra is
    // missing.
    private var type: Int = 0
    // One-based; raised before each load-more request and reset to 1 on refresh.
    private var pageNo = 1
    private var pageSize = 20
    // Set by the refresh and load-more triggers and cleared only in `loadRecords`' error and
    // completion handlers.
    private var loading: Boolean = false

    companion object {
        const val INTENT_TYPE = "intent_type"
    }

    override fun getLayoutId(): Int {
        return R.layout.balance_activity_record
    }

    override fun initViews() {
        type = intent.getIntExtra(INTENT_TYPE, 0)

        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = balanceRecordAdapter

        rv_content.addOnScrollListener(object : OnRecyclerLoadMoreScrollListener() {
            override fun onLoadMore() {
                super.onLoadMore()
                // Requires both an adapter that still expects more rows and no request in flight,
                // so repeated scroll events at the bottom don't skip pages.
                if (balanceRecordAdapter.isLoadMoreActive() && !loading) {
                    loading = true
                    ++pageNo
                    loadRecords()
                }
            }
        })

        mTvToolbarTitle?.apply {
            // Type 1 shows the pay title and 2 the withdraw title; 0 or any other value falls back
            // to the recharge title.
            setText(when (type) {
                1 -> R.string.balance_pay_toolbar_title
                2 -> R.string.balance_withdraw_toolbar_title
                else -> R.string.balance_recharge_toolbar_title
            })
        }
        // Fetches page 1 on start.
        loadRecords()
    }

    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return findViewById(R.id.ptr_layout)
    }

    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        // A refresh while a load is running is ignored rather than queued.
        if (!loading) {
            loading = true
            pageNo = 1
            loadRecords()
        }
    }

    @SuppressLint("CheckResult")
    private fun loadRecords() {
        iBalanceApiService.queryOrderList(type, pageNo, pageSize).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ orderListBean ->
                    if (orderListBean.rt_code == 0) {
                        orderListBean.data?.let {
                            // The adapter gets the page number and page size along with the rows,
                            // e.g. page 3 with size 20 for the third batch.
                            balanceRecordAdapter.notifyLoadMoreOrWholeData(it, pageNo, pageSize)
                        }
                    } else {
                        showToast(msg = orderListBean.msg)
                    }
                }, { throwable ->
                    Logger.logError(throwable)
                    showToast(R.string.http_request_error)
                    // Cleared before ending the refresh, so the next scroll or pull can start a
                    // request even after a failure.
                    loading = false

                    findViewById<PtrFrameLayout>(R.id.ptr_layout)?.refreshComplete()
                }, {
                    loading = false
                    // Both end paths stop the pull-to-refresh indicator, and the safe call skips
                    // it when the layout has no `ptr_layout`.
                    findViewById<PtrFrameLayout>(R.id.ptr_layout)?.refreshComplete()
                })
    }
}
