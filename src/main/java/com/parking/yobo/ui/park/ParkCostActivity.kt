/*
 * Lets the user enter a licence plate as a one-character prefix plus a number through a car-number
 * keyboard popup, and offers up to five plates from a cached history as shortcuts. Tapping the
 * filter area opens the keyboard and, if the list is still empty, fills it from the history. The
 * history bean is read lazily from CacheStore under "car_num_history", changed in place when a
 * search passes validation, and written back in onDestroy. onSearch checks the combined plate,
 * records it, opens ParkCostPayActivity with it and finishes this screen.
 */
package com.parking.yobo.ui.park

import android.content.Intent
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.CacheStore
import app.util.isHidden
import app.util.runIfNotEmpty
import app.util.showToast
import com.parking.yobo.R
import app.adapter.HistoryFilterAdapter
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import com.parking.yobo.ui.park.bean.ParkHistoryBean
import com.parking.yobo.view.CarNumberKeyboardPopupWindow
import `in`.srain.cube.views.ptr.PtrFrameLayout

class ParkCostActivity : BaseDesignPullRefreshActivity() {

    /**
     * Built on first access, which happens when the filter area is tapped; keyValue replaces the
     * whole text of the chosen field rather than being appended, and other key types are ignored.
     */
    val keyboardPopup by lazy {
        CarNumberKeyboardPopupWindow(this).apply {
            setResultCallback { key, keyValue, keyType, isComplete ->
                // key type 0 fills the prefix, key type 1 the number
                when (keyType) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_car_prefix)?.text = keyValue
                    }
                    1 -> {
                        findViewById<TextView>(R.id.tv_car_number)?.text = keyValue
                    }
                }
            }
        }
    }

    /**
     * Falls back to an empty bean when nothing is cached; this one instance is changed by
     * addHistoryData and saved by saveCarNumHistory.
     */
    val carNumHistory by lazy {
        CacheStore.get(this, "car_num_history", ParkHistoryBean::class.java) ?: ParkHistoryBean()
    }

    val historyDataFilterAdapter by lazy {
        HistoryFilterAdapter(this).apply {
            setOnItemClickListener { view, position ->
                val plate = getItem(position)
                // Plates of three or more characters are split after the first character, e.g.
                // "AB12345" gives prefix "A" and number "B12345".
                if (null != plate && plate.length > 2) {
                    findViewById<TextView>(R.id.tv_car_number)?.text = plate.substring(1, plate.length)
                    findViewById<TextView>(R.id.tv_car_prefix)?.text = plate.subSequence(0, 1)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.park_activity_cost
    }

    fun addHistoryData(carNum: String?) {
        carNum?.runIfNotEmpty {
            // The oldest entry is dropped only once the list holds more than 100 items, so it
            // never grows past 101 entries.
            if (carNumHistory.data.size > 100) carNumHistory.data.remove(carNumHistory.data.first())

            val historyData = ParkHistoryBean.ParkHistoryData(it)
            // Whether a plate counts as already present depends on how ParkHistoryData defines
            // equality; a plate found in the list keeps its original position.
            if (!carNumHistory.data.contains(historyData)) carNumHistory.data.add(historyData)
        }
    }

    fun updateFilterList(data: List<String>?) {
        // The list is made visible before its items are replaced, so the first fill shows up at
        // once.
        if (findViewById<RecyclerView>(R.id.rv_filter).isHidden) {
            findViewById<RecyclerView>(R.id.rv_filter).isHidden = false
        }
        historyDataFilterAdapter.replaceItems(data)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            onSearch()
        }
        findViewById<LinearLayout>(R.id.llt_filter).setOnClickListener {
            // Both branches need a non-empty prefix, so this is true whenever a prefix exists:
            // prefix "A" with number "" gives true, while prefix "" with number "123" gives false.
            val isEdited = (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_car_number)?.text)
                    && !TextUtils.isEmpty(findViewById<TextView>(R.id.tv_car_prefix)?.text))
                    || (!TextUtils.isEmpty(findViewById<TextView>(R.id.tv_car_number)?.text)
                    && !TextUtils.isEmpty(findViewById<TextView>(R.id.tv_car_prefix)?.text))

            // 1 once a prefix has been entered, else 0
            keyboardPopup.showAtParent(findViewById<CoordinatorLayout>(R.id.cl_root), if (isEdited) 1 else 0)
            showHistoryFilter("")
        }

        findViewById<RecyclerView>(R.id.rv_filter).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_filter).adapter = historyDataFilterAdapter
    }

    fun showHistoryFilter(filter: String?) {
        // The list is filled only while the adapter is empty, so later taps keep the items it
        // already shows.
        if (historyDataFilterAdapter.itemCount <= 0) {
            val lastDataList = ArrayList<String>()
            carNumHistory.data.forEachIndexed { _, historyData ->
                lastDataList.add(historyData?.content ?: "")
            }

            if (lastDataList.isNotEmpty()) {
                // Reversing puts the last-added entries first, e.g. history a..g shows g, f, e, d,
                // c; null entries appear as empty strings.
                lastDataList.reverse()
                updateFilterList(if (lastDataList.size > 5) lastDataList.subList(0, 5) else lastDataList)
            }
        }
    }

    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.park_cost_toolbar_title)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saving here also keeps a plate that onSearch added just before finish().
        saveCarNumHistory()
    }

    fun saveCarNumHistory() {
        CacheStore.put(this, "car_num_history", carNumHistory)
    }

    fun onSearch() {
        val carPrefix = findViewById<TextView>(R.id.tv_car_prefix).text.toString()
        val carNum = findViewById<TextView>(R.id.tv_car_number).text.toString()
        if (!TextUtils.isEmpty(carPrefix) && !TextUtils.isEmpty(carNum)) {
            val carText = "$carPrefix$carNum"
            // The joined plate must have at least seven characters: "A" plus "12345" gives six and
            // is rejected.
            if (carText.length <= 6) {
                showToast(R.string.park_cost_car_number)
                return
            }

            addHistoryData(carText)

            val intent = Intent(this, ParkCostPayActivity::class.java)
            intent.putExtra(ParkCostPayActivity.INTENT_CAR_NUMBER, carText)
            startActivity(intent)
            // Finishing after the start means going back from the pay screen does not return here.
            finish()
        } else {
            showToast(R.string.park_cost_car_number)
        }
    }
}
