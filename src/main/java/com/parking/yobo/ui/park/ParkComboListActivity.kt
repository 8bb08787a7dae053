/*
 * Shows the user's parking month-card combos: it loads them from the combo API, fills in park
 * names from a second park API, then hands the list to the adapter. onResume clears the shared
 * parkComboList and calls loadComboList. onComboListLoaded appends the result, toggles the empty
 * view and calls loadParkNames, which either refreshes the adapter directly or fetches names and
 * passes them through bindParkNames. Deleting asks for confirmation, unties the card and reloads
 * the list the same way. Paying requests the cost and, through ComboBuyConsumer, opens
 * ParkComboPayActivity, retries after a second on code 1000, or shows the server message.
 */
package com.parking.yobo.ui.park

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.parking.yobo.R
import app.api.ParkComboApi
import app.api.ParkApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.ui.park.adapter.ParkComboListAdapter
import com.parking.yobo.ui.park.bean.ParkComboBean
import com.parking.yobo.ui.park.bean.ParkComboListBean
import com.parking.yobo.ui.park.bean.ParkListBean

import app.util.ApiClient
import app.log.Logger
import app.util.isHidden
import app.util.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import `in`.srain.cube.views.ptr.PtrFrameLayout

import kotlinx.android.synthetic.main.park_activity_combo_list.*

class ParkComboListActivity : BaseDesignPullRefreshActivity() {
    // Created once on first use; serves queryMonthCards, chargeMonthCard and untieCard.
    private val iParkComboCardApiService by lazy {
        ApiClient.create(ParkComboApi::class.java)
    }

    private val parkComboListAdapter by lazy {
        ParkComboListAdapter(this)
    }

    private val iParksApiService by lazy {
        ApiClient.create(ParkApi::class.java)
    }

    // Inflated on first access with combo-specific text and image; initViews attaches it to
    // llt_content and hides it until a load result decides its visibility.
    private val emptyView by lazy {
        val emptyView = layoutInflater.inflate(R.layout.include_search_empty, null, false)
        emptyView.findViewById<TextView>(R.id.tv_empty).setText(R.string.park_combo_no_card)
        emptyView.findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.park_combo_no_card)
        emptyView
    }

    private var parkNumber: String? = null
    private var plate: String? = null
    // Rows build up across loads because onComboListLoaded only appends, so onResume and a
    // successful delete both clear it before reloading.
    private var parkComboList: MutableList<ParkComboListBean.ParkComboListData> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.park_activity_combo_list
    }

    @SuppressLint("CheckResult")
    fun deleteCombo(comboId: Int) {
        // The dialog cannot be cancelled while the untie request runs; the error callback or the
        // completion callback dismisses it.
        showLoadingDialog(cancelable = false)
        iParkComboCardApiService.untieCard(ApiClient.createBody(mapOf("id" to comboId)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // rt_code 0 means the card was untied; the list is cleared before the reload so
                // rows are not doubled. Otherwise the server message is shown and completion still
                // dismisses the dialog.
                if (it.rt_code == 0) {
                    parkComboList.clear()
                    loadComboList()
                } else {
                    showToast(msg = it.msg)
                }
            }, {
                dismissLoadingDialog()
                Logger.logError(it)
                showToast(R.string.http_request_error)
            }, {
                dismissLoadingDialog()
            })
    }

    @SuppressLint("CheckResult")
    fun payCombo(data: ParkComboListBean.ParkComboListData) {
        showLoadingDialog(cancelable = false)
        // The cost is queried with the chosen row's park number and plate. The loading dialog
        // stays up until ComboBuyConsumer or the error handler dismisses it, including through
        // code-1000 retries.
        iParkComboCardApiService.chargeMonthCard(data.park_number, data.plate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(ComboBuyConsumer(
                this,
                data
            ), { t: Throwable ->
                Logger.logError(t)
                showToast(R.string.http_request_error)
                dismissLoadingDialog()
            }, CheckCostCompleteAction)
    }


    /**
     * 绑定停车场名称
     *
     * @param parkList 停车场列表数据
     */
    fun bindParkNames(parkList: List<ParkListBean.ParkListData>) {
        // Each combo takes the name of the park whose park_id equals its park_number. If several
        // parks match, the last one wins, and rows with no match keep their current parkName. The
        // whole list is then pushed to the adapter.
        for (parkComboListData: ParkComboListBean.ParkComboListData in parkComboList) {
            for (parkListData: ParkListBean.ParkListData in parkList) {
                if (parkListData.park_id == null || parkListData.park_id != parkComboListData.park_number) {
                    continue
                }
                parkComboListData.parkName = parkListData.name
            }
        }
        parkComboListAdapter.notifyLoadMoreOrWholeData(parkComboList)
    }

    override fun initViews() {
        rv_content.setLayoutManager(LinearLayoutManager(this))
        rv_content.setAdapter(parkComboListAdapter)

        // mTvToolbarNext is nullable, so the add button is set up only when the toolbar provides
        // it. After returning from ParkComboAddActivity, onResume reloads the list.
        mTvToolbarNext?.let {
            it.visibility = View.VISIBLE
            it.setText(R.string.park_combo_toolbar_next)
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    startActivity(
                        Intent(
                            this@ParkComboListActivity,
                            ParkComboAddActivity::class.java
                        )
                    )
                }
            })
        }
        // The empty view fills the content area; it starts hidden until the first load result
        // arrives.
        llt_content.addView(emptyView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        emptyView.isHidden = true
    }

    fun onComboListLoaded(dataList: List<ParkComboListBean.ParkComboListData>?) {
        if (dataList != null) {
            // The empty view shows only when the server returns an empty list. A null list leaves
            // the view, the rows and the adapter untouched.
            emptyView.isHidden = !dataList.isEmpty()
            parkComboList.addAll(dataList)
            loadParkNames()
        }
    }

    fun checkComboCost(bean: ParkComboListBean.ParkComboListData) {
        payCombo(bean)
    }

    // Untying needs confirmation; the negative button only closes the dialog through the shared
    // DismissClickListener.
    fun delComboDialog(comboId: Int) {
        AlertDialog.Builder(this)
        .setMessage(R.string.car_list_dialog_delete)
        .setPositiveButton(
            R.string.park_search_dialog_ok,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    deleteCombo(comboId)
                }
            })
        .setNegativeButton(
            R.string.park_search_dialog_cancel,
            DismissClickListener
        )
        .create()
        .show()
    }

    // No pull-to-refresh frame is supplied; the list refreshes through onResume and deleteCombo
    // instead.
    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.park_combo_toolbar_title)
    }

    @SuppressLint("CheckResult")
    fun loadComboList() {
        // No loading dialog is shown here. A non-zero rt_code or a network error surfaces as a
        // long toast, and the list stays as it was.
        iParkComboCardApiService.queryMonthCards(parkNumber, plate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.rt_code == 0) {
                    onComboListLoaded(it.data)
                } else {
                    Toast.makeText(this, it.msg, Toast.LENGTH_LONG).show()
                }
            }, {
                Logger.logError(it)
                Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_LONG).show()
            }, LoadComboCompleteAction)
    }

    override fun onResume() {
        super.onResume()
        // The list is cleared before each load so returning from the add or pay screens does not
        // duplicate rows.
        parkComboList.clear()
        loadComboList()
    }

    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    // Keeps both the activity and the row so a delayed retry can call payCombo again with the same
    // data.
    class ComboBuyConsumer(
        val activity: ParkComboListActivity,
        private val data: ParkComboListBean.ParkComboListData
    ) : Consumer<ParkComboBean> {
        override fun accept(bean: ParkComboBean) {
            when (bean.rt_code) {
                0 -> {
                    activity.dismissLoadingDialog()
                    val intent = Intent(activity, ParkComboPayActivity::class.java)
                    intent.putExtra(ParkComboPayActivity.INTENT_DATA, bean.data)
                    activity.startActivity(intent)
                }

                // rt_code 1000: request the cost again after one second
                1000 -> {
                    Logger.log(bean.msg ?: "")
                    val handler = Handler()
                    handler.postDelayed(RetryBuyRunnable(
                        this@ComboBuyConsumer
                    ), 1000)
                }

                else -> {
                    activity.dismissLoadingDialog()
                    activity.showToast(msg = bean.msg)
                }
            }
        }

        class RetryBuyRunnable(private val consumer: ComboBuyConsumer) : Runnable {
            override fun run() {
                consumer.activity.payCombo(consumer.data)
            }
        }
    }

    // The completion actions for checking cost, loading parks and loading combos do nothing. They
    // only fill the completion slot of subscribe, so the dialog-dismiss logic for paying lives in
    // ComboBuyConsumer and the error handler.
    object CheckCostCompleteAction : Action {
        override fun run() {}
    }

    object LoadParkCompleteAction : Action {
        override fun run() {}
    }

    object LoadComboCompleteAction : Action {
        override fun run() {}
    }


    @SuppressLint("CheckResult")
    fun loadParkNames() {
        // Builds a comma-separated id list from positive park numbers only. For example, park
        // numbers 5, 0 and 8 give "5," at index 0, skip index 1, and add "8" without a comma at
        // the last index, producing "5,8".
        val ids = StringBuffer()
        for ((index, combo) in parkComboList.withIndex()) {
            if (combo.park_number > 0) {
                ids.append(combo.park_number)
                if (index != parkComboList.size - 1) {
                    ids.append(",")
                }
            }
        }

        // When no combo has a positive park number, the name lookup is skipped and the rows are
        // shown as they are.
        if (TextUtils.isEmpty(ids)) {
            parkComboListAdapter.notifyLoadMoreOrWholeData(parkComboList)
        } else {
            iParksApiService.listParksByIds(ids.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // A non-zero code or a network error still refreshes the adapter without
                    // names, so the loaded rows always appear. A successful response renders
                    // through bindParkNames.
                    if (it.rt_code == 0) {
                        it.data?.let {
                            bindParkNames(it)
                        }
                    } else {
                        parkComboListAdapter.notifyLoadMoreOrWholeData(parkComboList)
                    }
                }, {
                    Logger.logError(it)
                    parkComboListAdapter.notifyLoadMoreOrWholeData(parkComboList)
                }, LoadParkCompleteAction)
        }
    }
}
