/*
 * Lets the user enter a plate number through a keyboard popup and save it as a new car or as an
 * edit of an existing one. initViews reads the car id and optional plate from the intent, prefills
 * the two plate views, styles the toolbar and wires the plate row and bind button. The popup
 * callback writes into the prefix view or the remainder view, depending on the index it reports.
 * bindCar joins both views into one plate string. It then calls createCar or updateCar and, on
 * rt_code 0, returns RESULT_OK and finishes.
 */
package com.parking.yobo.ui.car

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.dorrovo.common.activity.BaseActivity
import com.parking.yobo.R
import app.api.CarApi
import com.parking.yobo.view.CarNumberKeyboardPopupWindow

import app.util.ApiClient
import app.log.Logger
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.car_activity_add.*

class CarAddActivity : BaseActivity() {

    companion object {
        const val INTENT_ID = "intent_id"
        const val INTENT_CAR_NUM = "intent_car_num"
    }

    override fun getLayoutId(): Int = R.layout.car_activity_add

    // Stays -1 unless the intent supplies an id; any value above 0 switches the screen to edit
    // mode.
    private var carId = -1

    private val keyboardPopup: CarNumberKeyboardPopupWindow by lazy {
        CarNumberKeyboardPopupWindow(this).apply {
            // index 0 fills the plate prefix, index 1 the rest of the plate
            setResultCallback { _, value: String, index: Int, _ ->
                when (index) {
                    0 -> tv_tag?.text = value
                    1 -> tv_content?.text = value
                }
            }
        }
    }
    private val iCarApiService: CarApi by lazy {
        ApiClient.create(CarApi::class.java)
    }

    override fun initViews() {
        carId = intent.getIntExtra(INTENT_ID, -1)
        val carNum = intent.getStringExtra(INTENT_CAR_NUM)
        if (!TextUtils.isEmpty(carNum)) {
            // The first character becomes the prefix and the rest the remainder, so "A12345"
            // splits into "A" and "12345".
            tv_tag?.text = carNum.substring(0, 1)
            tv_content?.text = carNum.substring(1, carNum.length)
        }

        findViewById<View>(R.id.base_rlt_toolbar).apply {
            setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        findViewById<ImageView>(R.id.base_iv_toolbar_back).apply {
            setImageResource(R.mipmap.arrow_while_back)
            setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.base_tv_toolbar_title).apply {
            // The title is chosen by the same carId > 0 test that bindCar uses to choose update
            // over create.
            text = if (carId > 0) getString(R.string.car_edit_number) else getString(R.string.car_add_toolbar_title)
            setTextColor(resources.getColor(R.color.white))
        }
        llt_filter.setOnClickListener {
            // Both branches require a non-empty prefix, so the index is 1 whenever a prefix exists
            // and 0 otherwise. With prefix "A" and an empty remainder the popup opens at index 1;
            // with no prefix it opens at 0.
            val index = if (TextUtils.isEmpty(tv_content?.text) && !TextUtils.isEmpty(tv_tag?.text)
                || !TextUtils.isEmpty(tv_content?.text) && !TextUtils.isEmpty(tv_tag?.text)) 1 else 0
            keyboardPopup.showAtParent(cl_root, index)
        }

        tv_bind.setOnClickListener { bindCar() }
    }

    @SuppressLint("CheckResult")
    private fun bindCar() {
        val platePrefix = tv_tag.text.toString()
        val plateRest = tv_content.text.toString()
        // Either empty part shows the same prompt, and no request is sent.
        when {
            TextUtils.isEmpty(platePrefix) -> Toast.makeText(this@CarAddActivity, R.string.car_add_input, Toast.LENGTH_SHORT).show()
            TextUtils.isEmpty(plateRest) -> Toast.makeText(this@CarAddActivity, R.string.car_add_input, Toast.LENGTH_SHORT).show()
            else -> {
                val params = mapOf(
                    "plate" to (platePrefix + plateRest),
                    "plate_type" to 0
                )
                // The dialog cannot be cancelled, so it stays up until the error or completion
                // callback dismisses it.
                showLoadingDialog(cancelable = false)
                val observable = if (carId > 0) {
                    iCarApiService.updateCar(carId, ApiClient.createBody(params))
                } else {
                    iCarApiService.createCar(ApiClient.createBody(params))
                }
                // The request runs on the io scheduler and its results are delivered on the main
                // thread, where the toasts and finish are called.
                observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        {
                            if (it.rt_code == 0) {
                                Toast.makeText(this@CarAddActivity, R.string.car_add_success, Toast.LENGTH_LONG).show()
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                // A non-zero rt_code shows the server's message and keeps the
                                // screen open, so the user can correct the plate and retry.
                                Toast.makeText(this@CarAddActivity, it.msg, Toast.LENGTH_LONG).show()
                            }
                        },
                        {
                            // On error the completion callback does not run, so the dialog must be
                            // dismissed here as well.
                            dismissLoadingDialog()
                            Logger.logError(it)
                            Toast.makeText(this@CarAddActivity, R.string.http_request_error, Toast.LENGTH_SHORT).show()
                        },
                        { dismissLoadingDialog() }
                    )
            }
        }
    }

    override fun hasTransparentStatus() = true
}
