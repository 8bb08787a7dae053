/*
 * Lets the user search parks by text and keeps a local search history. On start the history is
 * loaded from CacheStore and shown in a flexbox layout as adapter view type 0. A search, from the
 * keyboard or a tapped history row, records the text, calls the park API and, on a non-empty
 * result, switches to view type 1 in a vertical list whose taps open ParkDetailActivity. History
 * lives in memory in parkHistory and is written back under the same cache key when cleared or when
 * the activity is destroyed.
 */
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
import app.cache.CacheStore
import app.util.ApiClient
import app.util.CommonUtils
import app.log.Logger
import app.util.isHidden
import app.util.runIfEmpty
import app.util.runIfNotEmpty
import com.dorrovo.common.activity.BaseActivity
import com.dorrovo.view.ClearEditText
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.parking.yobo.R
import app.config.ResourceIds
import app.api.ParkApi
import app.ui.theme.applyIosTheme
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import park.list.ParkSearchAdapter
import com.parking.yobo.ui.park.bean.ParkHistoryBean
import com.parking.yobo.ui.park.bean.ParkSearchBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ParkSearchActivity : BaseActivity() {

    private val parkSearchAdapter by lazy { ParkSearchAdapter(this) }
    //缓存
    private val parkHistory: ParkHistoryBean by lazy {
        // Read once on first use; if nothing is cached under "park_history" an empty bean is used,
        // so later code can change data without null checks.
        CacheStore.get(
            this,
            "park_history",
            ParkHistoryBean::class.java
        ) ?: ParkHistoryBean()
    }

    //空白
    private val emptyView by lazy {
        // Inflated against the container only for its layout params, without attaching; initViews
        // adds it to the container and hides it right away.
        val emptyView = layoutInflater.inflate(
            R.layout.include_search_empty,
            findViewById(ResourceIds.rlt_container),
            false
        )
        emptyView.findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.park_search_empty)
        emptyView.findViewById<TextView>(R.id.tv_empty).setText(R.string.park_search_not_data)
        emptyView
    }

    private val iParksApiService by lazy { ApiClient.create(ParkApi::class.java) }

    override fun getLayoutId() = R.layout.park_activity_search

    override fun initViews() {
        applyIosTheme(findViewById<AppBarLayout>(ResourceIds.app_bar_layout))
        findViewById<RecyclerView>(ResourceIds.rv_content).layoutManager = FlexboxLayoutManager(this)
        findViewById<RecyclerView>(ResourceIds.rv_content).adapter = parkSearchAdapter
        // Only the search action starts a query; returning false leaves the event to the editor's
        // default handling.
        findViewById<ClearEditText>(ResourceIds.et_content).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(findViewById<ClearEditText>(ResourceIds.et_content)?.text?.toString())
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

        // In view type 0 a tap copies the history text into the box and searches it; in any other
        // type the row's park_id opens the detail screen.
        parkSearchAdapter.setItemClickListener { _, position ->
            if (parkSearchAdapter.viewType == 0) {
                //历史记录
                val parkSearchData = parkSearchAdapter.getItem(position)
                this.findViewById<ClearEditText>(ResourceIds.et_content)?.setText(parkSearchData.name)
                search(parkSearchData.name)
            } else {
                startActivity(Intent(this, ParkDetailActivity::class.java).apply {
                    putExtra(ParkDetailActivity.INTENT_ID, parkSearchAdapter.getItem(position).park_id)
                })
            }
        }
        findViewById<RelativeLayout>(ResourceIds.rlt_container).addView(emptyView)
        emptyView.isHidden = true
        loadHistoryData()
    }

    @SuppressLint("CheckResult")
    fun search(text: String?) {
        this.findViewById<ClearEditText>(ResourceIds.et_content)?.let {
            CommonUtils.hideKeyboard(it)
        }
        // History is updated before the request, so texts whose search fails or finds nothing are
        // kept as well.
        addHistoryData(text)
        showLoadingDialog()
        // Errors dismiss the loading dialog, log and toast; on success the dialog is dismissed in
        // onComplete, and a non-zero rt_code shows the server message instead of results.
        iParksApiService.filterParks(text)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    if (it.rt_code == 0) {
                        setData(it.data)
                    } else {
                        Toast.makeText(this, it.msg, Toast.LENGTH_LONG).show()
                    }
                },
                {
                    dismissLoadingDialog()
                    Logger.logError(it)
                    Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_LONG).show()
                },
                {
                    dismissLoadingDialog()

                })
    }

    fun loadHistoryData() {
        parkSearchAdapter.setViewType(0)
        // Each history entry becomes a row with 0 as its first field and the entry's content as
        // its name; an empty history leaves the adapter untouched.
        parkHistory.data.map {
            ParkSearchBean.ParkSearchData(
                0,
                it?.content
            )

        }.runIfNotEmpty {
            parkSearchAdapter.replaceItems(it)
        }
    }

    /**
     * 保存历史记录
     * */
    fun addHistoryData(text: String?) {
        text?.let {
            text.runIfNotEmpty {
                // The trim runs before the add and only when size exceeds 100: at 101 entries the
                // first, oldest one is dropped and the new one added, giving 101 again, so this
                // path never grows the list past 101.
                if (parkHistory.data.size > 100) {
                    parkHistory.data.remove(parkHistory.data.first())
                }
                val parkHistoryData = ParkHistoryBean.ParkHistoryData(it)
                // Repeating a search does not move it to the end; whether two entries match
                // depends on how ParkHistoryData defines equality.
                if (!parkHistory.data.contains(parkHistoryData)) {
                    parkHistory.data.add(parkHistoryData)

                }
            }
        }
    }

    fun setData(result: List<ParkSearchBean.ParkSearchData>?) {
        result?.let {
            // A null result changes nothing. An empty result clears the rows and shows the empty
            // view.
            result.runIfEmpty {
                parkSearchAdapter.replaceItems(listOf())
                emptyView.isHidden = false
            }
        }

        result?.let {
            // The flexbox layout is set only in initViews, so once results arrive the list stays
            // linear.
            result.runIfNotEmpty {
                emptyView.isHidden = true
                parkSearchAdapter.setViewType(1)
                findViewById<RecyclerView>(ResourceIds.rv_content).layoutManager = LinearLayoutManager(this)
                parkSearchAdapter.replaceItems(it)
            }
        }
    }

    /**
     * 保存历史记录
     * */
    fun saveHistory(clear: Boolean = false) {
        // Clearing empties the in-memory history and, only while history rows are shown, the
        // visible rows; either way the current history is then written to the cache.
        if (clear) {
            parkHistory.data.clear()
            if (parkSearchAdapter.viewType == 0) {
                parkSearchAdapter.replaceItems(listOf())
            }
        }
        CacheStore.put(this, "park_history", parkHistory)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Persists what was added during this session, since otherwise saveHistory runs only from
        // the clean dialog.
        saveHistory(false)
    }
}
