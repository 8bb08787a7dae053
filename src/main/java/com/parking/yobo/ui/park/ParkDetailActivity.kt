/*
 * Shows the details of one park, whose id is read from the INTENT_ID extra (0 when absent) when
 * the views are set up, and then fetched through ParkApi.getParkDetail. A loading dialog is shown
 * before the request. The dialog is dismissed on error or on completion. A response with rt_code 0
 * fills the title, rating, hint, phone, address and rules views. Any other code shows the server's
 * message.
 */
package com.parking.yobo.ui.park

import android.annotation.SuppressLint
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import app.util.ApiClient
import app.log.Logger
import com.parking.yobo.R
import app.api.ParkApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.ui.park.bean.ParkListBean
import util.DistanceFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import `in`.srain.cube.views.ptr.PtrFrameLayout

class ParkDetailActivity : BaseDesignPullRefreshActivity() {

    companion object {
        const val INTENT_ID = "intent_id"
    }

    var id = 0

    val iParksApiService by lazy {
        ApiClient.create(ParkApi::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.park_activity_detail
    }

    fun showParkDetail(data: ParkListBean.ParkListData?) {
        if (null != data) {
            mTvToolbarTitle?.text = data.name
            findViewById<TextView>(R.id.tv_title).text = data.name
            findViewById<RatingBar>(R.id.rb_score).rating = 4.9f
            // A null total_num is shown as an empty string.
            findViewById<TextView>(R.id.tv_hint).text = getString(R.string.main_near_card_hint,
                    data.total_num ?: "", DistanceFormatter.INSTANCE.formatDistance(this, 9999f))
            findViewById<TextView>(R.id.tv_phone).text = getString(R.string.main_near_card_phone, data.phone)
            findViewById<TextView>(R.id.tv_address).text = getString(R.string.main_near_card_address, data.address)
            findViewById<TextView>(R.id.tv_park_rules).text = data.rule_remark
        }
    }

    override fun initViews() {
        id = intent.getIntExtra(INTENT_ID, 0)
        // The title is cleared until the park name arrives in showParkDetail.
        mTvToolbarTitle?.text = ""
        loadDetail()
    }


    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    @SuppressLint("CheckResult")
    fun loadDetail() {
        showLoadingDialog()

        // subscribeOn runs the request on the IO scheduler, and observeOn delivers the results on
        // the main thread so the callbacks can touch views; subscribeOn takes effect wherever it
        // sits in the chain.
        iParksApiService.getParkDetail(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only rt_code 0 counts as success; other codes still end in completion, which
                    // dismisses the dialog.
                    if (it.rt_code == 0) {
                        showParkDetail(it.data)
                    } else {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_LONG).show()
                    Logger.logError(it)
                    // The dialog has to be dismissed here as well, because completion is not
                    // signalled after an error.
                    dismissLoadingDialog()
                }, {
                    dismissLoadingDialog()
                })
    }
}
