/*
 * Lists the user's payment records one page at a time and lets them filter by month or by one of
 * the pay_types entries. Every load goes through refreshRecords (page 1, on resume, pull-down, or
 * a picker choice) or the scroll listener (next page), and both end in loadRecords. The isLoading
 * flag is shared by those paths: it is set before a request starts and cleared only in the error
 * or completion callback. While it is set, further loads are skipped. The picker callbacks change
 * the filter fields first and refresh afterwards, so the new filters are sent with that request.
 */
package com.parking.yobo.ui.pay

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiClient
import app.log.Logger
import app.util.showToast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dorrovo.common.listener.OnRecyclerLoadMoreScrollListener
import com.parking.yobo.R
import app.api.PayRecordApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.ui.invoice.InvoiceListActivity
import ui.pay.adapter.PayRecordAdapter
import com.parking.yobo.ui.pay.bean.PayRecordListBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import `in`.srain.cube.views.ptr.PtrFrameLayout
import java.util.Calendar

class PayRecordListActivity : BaseDesignPullRefreshActivity() {
    val iPayRecordApiService by lazy { ApiClient.create(PayRecordApi::class.java) }

    val payRecordListAdapter by lazy { PayRecordAdapter(this) }

    /**
     * Picker entries; an entry's index, not its text, decides the payPlatform value sent.
     */
    val payTypes by lazy { resources.getStringArray(R.array.pay_types) }

    private var isLoading = false

    /**
     * One-based. Refresh resets it to 1 and load-more increments it before requesting; a failed
     * request steps it back.
     */
    private var pageNo = 1
    /**
     * Sent unchanged with every request.
     */
    private var pageSize = 20
    /**
     * A null filter value is passed through to the request as "not filtered"; for payType that is
     * use_type 0 (all types).
     */
    private var payPlatform: Int? = null
    /**
     * Unix seconds from the month picker; null until a month is picked.
     */
    private var payTime: Long? = null
    private var payType: Int? = null
    override fun getLayoutId(): Int {
        return R.layout.pay_activity_record
    }

    /**
     * A null list changes nothing. Sorting applies within this page only, so order across pages
     * comes from the server. pageNo is passed with the sorted page.
     */
    fun showRecords(payRecordList: List<PayRecordListBean.PayRecordListData>?) {
        if (payRecordList == null) return
        val records = payRecordList.sortedWith(PayTimeDescComparator())
        payRecordListAdapter.notifyLoadMoreOrWholeData(records, pageNo)
    }

    override fun initViews() {

        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_content).adapter = payRecordListAdapter
        // Toolbar right action opens the invoice list.
        mTvToolbarNext?.apply {
            setText(R.string.pay_record_toolbar_right)
            setOnClickListener {
                startActivity(Intent(this@PayRecordListActivity, InvoiceListActivity::class.java))
            }
        }
        findViewById<LinearLayout>(R.id.llt_pay_date).setOnClickListener { showDatePicker() }
        findViewById<LinearLayout>(R.id.llt_pay_type).setOnClickListener { showPayTypePicker() }
        findViewById<RecyclerView>(R.id.rv_content).addOnScrollListener(object :
            OnRecyclerLoadMoreScrollListener() {
            override fun onLoadMore() {
                super.onLoadMore()
                // Skips the page bump while a request is in flight or the adapter reports
                // load-more inactive, so fast scrolling cannot request the same page twice.
                if (payRecordListAdapter.isLoadMoreActive() && !isLoading) {
                    isLoading = true
                    ++pageNo
                    loadRecords()
                }
            }
        })
        findViewById<PtrFrameLayout>(R.id.ptr_layout)?.setPullToRefresh(true)
    }

    override fun getPtrFrameLayout(): PtrFrameLayout {
        return findViewById<PtrFrameLayout>(R.id.ptr_layout)
    }

    override fun getToolbarTitle(): String?{
        return getString(R.string.pay_record_toolbar_title)
    }

    @SuppressLint("CheckResult")
    fun loadRecords() {
        // Network work runs on the io scheduler, and the callbacks run on the main thread, where
        // they touch views.
        iPayRecordApiService.listPayRecords(pageNo, pageSize, payPlatform, payTime, payType ?: 0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Only rt_code 0 counts as success; any other code just shows the server message.
                if (it.rt_code == 0) {
                    showRecords(it.data)
                } else {
                    showToast(msg = it.msg)
                }
            }, {
                // Error path: clears the in-flight flag, ends the pull-to-refresh animation and
                // closes any loading dialog opened by a picker.
                isLoading = false
                // A failed next page is asked for again by the next load-more.
                if (pageNo > 1) --pageNo
                Logger.log(it)
                showToast(R.string.http_request_error)
                findViewById<PtrFrameLayout>(R.id.ptr_layout)?.refreshComplete()
                dismissLoadingDialog()
            }, {
                // The completion path does the same cleanup as the error path, so isLoading is
                // cleared at the end of each request.
                isLoading = false
                findViewById<PtrFrameLayout>(R.id.ptr_layout)?.refreshComplete()
                dismissLoadingDialog()
            })
    }

    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        refreshRecords()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen: page 1 again, with the current filters.
        refreshRecords()
    }

    fun refreshRecords() {
        // A refresh asked for while a request is in flight is dropped. A filter set just before it
        // stays stored and is used by the next request.
        if (!isLoading) {
            isLoading = true
            pageNo = 1
            loadRecords()
        }
    }

    /**
     * Arguments are swapped so the larger pay_time comes first. Because compareValues ranks null
     * below any value, records without pay_time sort last.
     */
    class PayTimeDescComparator : Comparator<PayRecordListBean.PayRecordListData> {
        override fun compare(o1: PayRecordListBean.PayRecordListData, o2: PayRecordListBean.PayRecordListData): Int {
            return compareValues(o2.pay_time, o1.pay_time)
        }
    }

    fun showDatePicker() {
        val selectedDate = Calendar.getInstance()//系统当前时间
        val startDate = Calendar.getInstance()
        startDate.set(2015, 1, 1)
        val endDate = Calendar.getInstance()
        // The picker can go up to one year past today.
        endDate.add(Calendar.YEAR, 1)
        // Of the six field flags, only the first two (year and month) are shown.
        TimePickerBuilder(
            this, OnTimeSelectListener { date, _ ->
                payTime = date.time / 1000
                // The dialog is closed by whichever request callback finishes next, even when this
                // refresh is skipped.
                showLoadingDialog()
                refreshRecords()
            })
            .setType(
                booleanArrayOf(
                    true,
                    true,
                    false,
                    false,
                    false,
                    false
                )
            )
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .build()
            .show()
    }

    fun showPayTypePicker() {
        val pvPayTypePicker = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, _, _, _ ->
                Logger.log(payTypes[options1])
                // Zero-based index plus one: the first entry sends 1 and the third sends 3. The
                // value goes into payPlatform, not payType.
                payPlatform = options1 + 1
                showLoadingDialog()
                refreshRecords()
            }
        ).build<String>()
        pvPayTypePicker.setPicker(payTypes.asList())
        pvPayTypePicker.show()
    }
}
