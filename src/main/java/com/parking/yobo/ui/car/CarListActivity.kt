/*
 * Shows the user's cars in a ViewPager fed by CarAdapter. Every onResume reloads page 1 with up to
 * 20 cars, so the list also refreshes after returning from CarAddActivity, which the toolbar add
 * icon opens. deleteCarDialog asks for confirmation, and deleteCar then calls the API and reloads
 * on success. showAutoPayDialog builds a bottom-sheet dialog and keeps it in clauseDialog, so its
 * own close, protocol and continue views can dismiss it.
 */
package com.parking.yobo.ui.car

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.util.ApiClient
import app.log.Logger
import app.util.ScreenUtils
import app.util.showToast
import com.parking.yobo.R
import app.api.CarApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import app.car.adapter.CarAdapter
import com.parking.yobo.ui.car.bean.CarListBean
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 车辆列表
 */
class CarListActivity : BaseDesignPullRefreshActivity() {
    val iCarApiService: CarApi by lazy {
        ApiClient.create(CarApi::class.java)
    }

    val carListAdapter: CarAdapter by lazy {
        CarAdapter(this)
    }

    private var isRunning = false
    /**
     * Neither value changes in this class, so loadCars always asks for the first page of 20.
     */
    private var pageIndex = 1
    private var pageSize = 20

    /**
     * Holds the most recent auto-pay dialog; each showAutoPayDialog call replaces it.
     */
    private var clauseDialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.car_activity_list
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.car_list_toolbar_title)
    }

    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    @SuppressLint("CheckResult")
    fun deleteCar(id: Int) {
        // Dismissed only in the error and completion callbacks.
        showLoadingDialog(cancelable = false)
        iCarApiService.deleteCar(id).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // On success, confirms with a toast and reloads so the deleted car leaves the
                // pager. Otherwise, shows the server message.
                if (it.rt_code == 0) {
                    showToast(R.string.car_list_delete_success)
                    loadCars()
                } else {
                    showToast(msg = it.msg)
                }
            }, {
                Logger.log(it)
                showToast(R.string.http_request_error)
                dismissLoadingDialog()
            }, {
                dismissLoadingDialog()
            })
    }

    /**
     * Runs on first display and on every return to this screen.
     */
    override fun onResume() {
        super.onResume()
        loadCars()
    }

    /**
     * Stateless listener that just closes the dialog; used for the cancel button.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Null keeps the current items; any non-null list, even an empty one, replaces them.
     */
    fun setCarList(cars: List<CarListBean.CarListData>?) {
        cars?.let {
            carListAdapter.replaceItems(it)
        }
    }

    override fun initViews() {
        findViewById<ViewPager>(R.id.vp).adapter = carListAdapter
        // 负的页间距，相邻页面重叠
        findViewById<ViewPager>(R.id.vp).pageMargin = ScreenUtils.dpToPx(-50F)

        // The base class's optional toolbar icon; if it is null, no add button is set up.
        mIvToolbarNext?.let {
            it.visibility = View.VISIBLE
            it.setImageResource(R.mipmap.car_list_add)
            it.setOnClickListener {
                startActivity(Intent(this, CarAddActivity::class.java))
            }
        }
    }

    /**
     * 车辆删除提示
     */
    fun deleteCarDialog(carId: Int) {
        // 删除车辆提示弹窗
        AlertDialog.Builder(this)
                .setMessage(R.string.car_list_dialog_delete)
                .setPositiveButton(R.string.park_search_dialog_ok) { dialog, _ ->
                    dialog.dismiss()
                    // Closing the confirmation first leaves only deleteCar's loading dialog on
                    // screen.
                    deleteCar(carId)
                }
                .setNegativeButton(R.string.park_search_dialog_cancel,
                        DismissClickListener)
                .create().show()
    }

    @SuppressLint("CheckResult")
    fun loadCars() {
        // rt_code 0 hands the data to setCarList, and other codes toast the message. Transport
        // errors are only logged, with no message to the user.
        iCarApiService.listCars(pageIndex, pageSize).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it.rt_code == 0) {
                        setCarList(it.data)
                    } else {
                        Toast.makeText(this, it.msg, Toast.LENGTH_LONG).show()
                    }
                }, {
                    isRunning = false
                    Logger.log(it)
                }, {
                    isRunning = false
                })
    }

    fun showAutoPayDialog() {
        val contentView = LayoutInflater.from(this)
                .inflate(R.layout.car_dialog_auto_pay, null, false)
        // The close icon, the protocol text and the continue text each only dismiss the dialog.
        contentView.findViewById<ImageView>(R.id.iv_close)
                .setOnClickListener { clauseDialog?.dismiss() }

        val protocolTextView: TextView = contentView.findViewById(R.id.tv_protocol)
        protocolTextView.setOnClickListener { clauseDialog?.dismiss() }
        val text = protocolTextView.resources.getString(R.string.car_dialog_protocol)
        val spannableString = SpannableString(text)
        // Underlines the whole string, from 0 to its length.
        spannableString.setSpan(
            UnderlineSpan(), 0, text.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        protocolTextView.text = spannableString

        //isRead,true-已阅读;false-未阅读
        val isReadCB = contentView.findViewById<CheckBox>(R.id.cb_agree)
        val goOnTV = contentView.findViewById<TextView>(R.id.tv_agree)
        goOnTV.setOnClickListener {
            clauseDialog?.dismiss()
        }
        // Ties the continue text's enabled state to the checkbox; its state before the first
        // toggle comes from the layout.
        isReadCB.setOnCheckedChangeListener(AgreeCheckedListener(goOnTV))

        // Full-width, content-height window pinned to the bottom with a transparent background, so
        // only the inflated layout's own background shows.
        clauseDialog = Dialog(this, R.style.MaterialDialogSheet).apply {
            setContentView(contentView)
            setCancelable(true)
            window?.let {
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.setGravity(Gravity.BOTTOM)
                it.setBackgroundDrawableResource(android.R.color.transparent)
            }
        }
        clauseDialog?.show()
    }

    /**
     * Mirrors isChecked onto the given view's enabled flag; does nothing when the view is null.
     */
    private class AgreeCheckedListener(private val view: TextView?) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            view?.let {
                view.isEnabled = isChecked
            }
        }
    }
}
