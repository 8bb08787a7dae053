package com.parking.yobo.ui.park

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.common.cache.CacheStore
import app.util.ApiClient
import app.util.CommonUtils
import app.util.Logger
import app.util.UiUtils
import com.dorrovo.common.activity.BaseActivity
import com.dorrovo.view.ClearEditText
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.parking.yobo.R
import app.config.ResourceIds
import com.parking.yobo.api.IParksApiService
import com.parking.yobo.ext.applyIosTheme
import com.parking.yobo.ext.dismissLoadingDialog
import com.parking.yobo.ext.showLoadingDialog
import park.list.ParkSearchAdapter
import com.parking.yobo.ui.park.bean.ParkHistoryBean
import com.parking.yobo.ui.park.bean.ParkSearchBean
import io.reactivex.android.schedulers.AndroidSchedulers

class ParkSearchActivity : BaseActivity() {

    private val parkSearchAdapter by lazy { ParkSearchAdapter(this) }
    //缓存
    private val parkHistoryBeanArray: ParkHistoryBean by lazy {
        // Loaded lazily under the key "park_history", the same key saveHistory writes; an empty
        // bean is used when nothing is cached.
        CacheStore.load(
            this,
            "park_history",
            ParkHistoryBean::class.java
        ) ?: ParkHistoryBean()
    }

    //空白
    private val emptyView by lazy {
        val emptyView = layoutInflater.inflate(
            R.layout.include_search_empty,
            findViewById(ResourceIds.rlt_container),
            false
        )
        emptyView.findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.park_search_empty)
        emptyView.findViewById<TextView>(R.id.tv_empty).setText(R.string.park_search_not_data)
        emptyView
    }

    private val iParksApiService by lazy { ApiClient.create(IParksApiService::class.java) }

    override fun getLayoutId() = R.layout.park_activity_search

    override fun initViews() {
        (applyIosTheme(this, findViewById<AppBarLayout>(ResourceIds.app_bar_layout)))
        findViewById<RecyclerView>(ResourceIds.rv_content).layoutManager = FlexboxLayoutManager(this)
        findViewById<RecyclerView>(ResourceIds.rv_content).adapter = parkSearchAdapter
        // Returning false leaves the editor action unconsumed.
        findViewById<ClearEditText>(ResourceIds.et_content).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(this?.findViewById<ClearEditText>(ResourceIds.et_content)?.text?.toString())
            }
            false
        }
        findViewById<TextView>(ResourceIds.tv_cancel).setOnClickListener {
            finish()
        }

        findViewById<TextView>(ResourceIds.tv_clean).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.car_dialog_title)
                .setPositiveButton(R.string.park_search_dialog_ok
                ) { dialog, _ ->
                    saveHistory(true)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.park_search_dialog_cancel
                ) { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
        }

        // View type 0 means history rows: a tap refills the box and searches again. Other rows are
        // results and open the detail screen by park_id.
        parkSearchAdapter.setOnItemClickListener { _, position ->
            if (parkSearchAdapter.viewType == 0) {
                //历史记录
                val parkSearchData = parkSearchAdapter.getItem(position)
                this.findViewById<ClearEditText>(ResourceIds.et_content)?.setText(parkSearchData.name)
                search(parkSearchData.name)
            } else {
                startActivity(Intent(this, ParkDetailActivity::class.java).apply {
                    putExtra("intent_id", parkSearchAdapter.getItem(position).park_id)
                })
            }
        }
        // Added once and kept hidden until a search returns an empty list.
        findViewById<RelativeLayout>(ResourceIds.rlt_container).addView(emptyView)
        UiUtils.setHidden(emptyView, true)
        loadHistoryData()
    }

    @SuppressLint("CheckResult")
    fun search(text: String?) {
        this.findViewById<ClearEditText>(ResourceIds.et_content)?.let {
            CommonUtils.instance.hideKeyboard(it)
        }
        // The term is recorded before the request, so failed searches are still kept in history.
        addHistoryData(text)
        showLoadingDialog(this)
        iParksApiService.filterParks(text)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(e.a.g0.a.b())
            .subscribe(
                {
                    // The loading dialog is dismissed only in the error and completion callbacks.
                    if (it.rt_code == 0) {
                        setData(it.data)
                    } else {
                        Toast.makeText(this, it.msg, Toast.LENGTH_LONG).show()
                    }
                },
                {
                    dismissLoadingDialog(this)
                    Logger.error(it)
                    Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_LONG).show()
                },
                {
                    dismissLoadingDialog(this)

                })
    }

    fun loadHistoryData() {
        parkSearchAdapter.setViewType(0)
        // History entries become search rows with id 0 so they share the adapter with results.
        UiUtils.runIfNotEmpty(parkHistoryBeanArray.data.map {
            ParkSearchBean.ParkSearchData(
                0,
                it.content
            )

        }) {
            parkSearchAdapter.replaceItems(it)
        }
    }

    /**
     * 保存历史记录
     * */
    fun addHistoryData(text: String?) {
        text?.let {
            UiUtils.runIfNotEmpty(text) {
                // Once more than 100 entries exist, one is removed before adding. Starting from
                // 101 gives 100 and then 101 again, so the list stays at 101 or fewer.
                if (parkHistoryBeanArray.data.size > 100) {
                    parkHistoryBeanArray.data.remove(f.q.w.b(parkHistoryBeanArray.data))
                }
                val parkHistoryData = ParkHistoryBean.ParkHistoryData(it)
                // Duplicates are skipped by equality, and an existing term keeps its position.
                if (!parkHistoryBeanArray.data.contains(parkHistoryData)) {
                    parkHistoryBeanArray.data.add(parkHistoryData)

                }
            }
        }
    }

    fun setData(result: List<ParkSearchBean.ParkSearchData>?) {
        result?.let {
            // A null result changes nothing. An empty result shows the empty view but leaves the
            // previous rows in place.
            UiUtils.runIfEmpty(result) {
                UiUtils.setHidden(emptyView, false)
            }
        }

        result?.let {
            UiUtils.runIfNotEmpty(result) {
                UiUtils.setHidden(emptyView, true)
                parkSearchAdapter.setViewType(1)
                // Results use a linear layout instead of the flexbox used for history, and view
                // type 1 makes taps open the detail screen.
                findViewById<RecyclerView>(ResourceIds.rv_content).layoutManager = LinearLayoutManager(this)
                parkSearchAdapter.replaceItems(it)
            }
        }
    }

    /**
     * 保存历史记录
     * */
    fun saveHistory(clear: Boolean = false) {
        // Clearing blanks the adapter only while history is on screen; the save that follows
        // persists the empty list.
        if (clear) {
            parkHistoryBeanArray.data.clear()
            if (parkSearchAdapter.viewType == 0) {
                parkSearchAdapter.replaceItems(listOf())
            }
        }
        CacheStore.save(this, "park_history", parkHistoryBeanArray)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Added terms reach the cache only here or when history is cleared.
        saveHistory(false)
    }
}
