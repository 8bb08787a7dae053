/*
 * Shows parks near a coordinate passed in by the caller. initViews reads the latitude, longitude
 * and address extras, wires the toolbar, search and collect controls, and attaches the adapter. It
 * then calls requestParks, which queries the park API off the main thread and hands a successful
 * result to showParks on the main thread. The coordinates must be read before requestParks runs,
 * because the request uses the stored fields.
 */
package com.parking.yobo.ui.park

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiClient
import app.log.Logger
import app.util.isHidden
import com.dorrovo.common.activity.BaseActivity
import com.parking.yobo.R
import app.config.ResourceIds
import app.api.ParkApi
import com.parking.yobo.ui.main.bean.MainParksNearbyMapData
import com.parking.yobo.ui.park.adapter.ParkListAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ParkListActivity : BaseActivity() {

    companion object {
        const val INTENT_LAT = "intent_lat"
        const val INTENT_LNG = "intent_lng"
        const val INTENT_ADDRESS = "intent_address"
    }

    private val iParksApiService by lazy { ApiClient.create(ParkApi::class.java) }

    private val parkListAdapter by lazy {
        ParkListAdapter(this)
    }

    private var isLoading = true
    private var lat = 0.0
    private var lng = 0.0
    private var address: String? = null

    override fun getLayoutId() = R.layout.park_activity_list

    override fun initViews() {
        // Missing extras fall back to 0.0, so the request is then sent for latitude 0, longitude
        // 0.
        lat = intent.getDoubleExtra(INTENT_LAT, 0.0)
        lng = intent.getDoubleExtra(INTENT_LNG, 0.0)
        address = intent.getStringExtra(INTENT_ADDRESS)

        findViewById<TextView>(ResourceIds.tv_park).setText(R.string.main_search_map)
        findViewById<ImageView>(ResourceIds.iv_park).setImageResource(R.mipmap.main_near_toolbar_map)
        findViewById<LinearLayout>(ResourceIds.llt_park).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(ResourceIds.llt_collect).isHidden = true
        findViewById<LinearLayout>(ResourceIds.llt_collect).setOnClickListener {
            startActivity(Intent(this, ParkCollectActivity::class.java))
        }

        findViewById<RelativeLayout>(ResourceIds.rlt_search).setOnClickListener {
            startActivity(Intent(this, ParkSearchActivity::class.java))
        }

        //加载列表
        findViewById<RecyclerView>(ResourceIds.rv_content).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(ResourceIds.rv_content).adapter = parkListAdapter
        // The address is handed to the adapter, and position 0 is notified so that row rebinds
        // with it.
        parkListAdapter.setSelfAddress(address)
        parkListAdapter.notifyItemChanged(0)
        requestParks()
    }


    fun showParks(data: List<MainParksNearbyMapData>?) {

        // A null list leaves the current rows in place; a non-null list, even an empty one,
        // replaces them all.
        data?.let {
            parkListAdapter.replaceItems(it)
            parkListAdapter.refresh()
        }

    }

    @SuppressLint("CheckResult")
    fun requestParks() {
        // subscribeOn puts the network call on the io scheduler wherever it sits in the chain;
        // observeOn makes all three callbacks run on the main thread, where touching the adapter
        // is allowed.
        iParksApiService.queryNearbyMap(lat, lng)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // Any rt_code other than 0 is dropped without feedback, and the list stays as
                    // it was.
                    if (it.rt_code == 0) {
                        showParks(it.data)
                    }
                },
                {

                    isLoading = false
                    Logger.logError(it)
                },
                {
                    isLoading = false

                })
    }
}
