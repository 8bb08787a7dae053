/*
 * Lets the user pick a brand for one car. It fetches brand groups from CarApi, turns them into a
 * keyed index, and shows them as a flat RecyclerView list where each group is a header row
 * (viewType 1) followed by its brand rows. initViews reads the car id, wires the list, the letter
 * side bar and the search box, then calls loadBrands. On success, buildBrandIndex fills
 * brandsByKey and calls filterData("") to show every group. Typing reruns filterData over that
 * same index, and tapping a view-type-2 row calls selectBrand, which saves the brand and closes
 * the screen.
 */
package com.parking.yobo.ui.car

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrovo.view.ClearEditText
import com.dorrovo.view.LetterSideBar
import app.util.ApiClient
import app.log.Logger
import app.util.runIfNotEmpty
import com.parking.yobo.R
import app.api.CarApi
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import app.car.adapter.CarBrandAdapter
import com.parking.yobo.ui.car.bean.CarBrandBean
import com.parking.yobo.ui.car.bean.CarBrandListBean
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

/**
 * 选择车辆品牌
 * 分为搜索栏、sidebar、RecyclerView
 */
class CarBrandActivity : BaseDesignPullRefreshActivity() {
    /**
     * Key for the Int extra read in initViews; the id is passed as the first argument of
     * updateBrand, and -1 is used when the extra is absent.
     */
    companion object {
        const val INTENT_ID = "intent_id"
    }

    val carBrandAdapter: CarBrandAdapter by lazy {
        CarBrandAdapter(this)
    }
    val iCarApiService: CarApi by lazy {
        ApiClient.create(CarApi::class.java)
    }

    /**
     * Raw groups from the last successful listBrands response; while null, buildBrandIndex does
     * nothing.
     */
    private var data: List<CarBrandListBean.CarBrandData>? = null
    /**
     * Group key to brand rows; mutableMapOf keeps insertion order, so headers appear in response
     * order, and a repeated key replaces the earlier group but keeps its position.
     */
    private val brandsByKey: MutableMap<String, MutableList<CarBrandBean>> = mutableMapOf()
    /**
     * Stays -1 until initViews reads the extra; selectBrand sends whatever value it holds.
     */
    private var carId = -1

    override fun getLayoutId(): Int {
        return R.layout.car_activity_brand
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.car_brand_title)
    }

    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    @SuppressLint("CheckResult")
    fun selectBrand(id: Int) {
        // Non-cancelable; only the error and completion callbacks dismiss it, so it stays up while
        // a success result is handled.
        showLoadingDialog(cancelable = false)
        iCarApiService.updateBrand(carId, ApiClient.createBody(mapOf(
            "brand_id" to id
        ))).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe({
            // rt_code 0 counts as success: RESULT_OK and finish let the caller react. Any other
            // code shows the server message and leaves the screen open.
            if (it.rt_code == 0) {
                setResult(RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, it.msg, Toast.LENGTH_LONG).show()
            }
        }, {
            dismissLoadingDialog()
            Logger.log(it)
        }, {
            dismissLoadingDialog()
        })
    }

    /**
     * Rebuilds the visible list from brandsByKey. Empty text yields every header plus all of its
     * brands. Otherwise a brand matches if its name contains the text or the text contains its
     * name, so "BMW X5" matches a brand named "BMW". A null title becomes "", which the text
     * always contains, so such brands match any query. Groups with no matches get no header.
     */
    fun filterData(text: String) {
        val list = mutableListOf<CarBrandBean>()

        brandsByKey.forEach { (key, items) ->
            // viewType 1：字母分组标题
            if (TextUtils.isEmpty(text)) {
                list.add(CarBrandBean(1, title = key))
                list.addAll(items)
                return@forEach
            }

            val filtered = mutableListOf<CarBrandBean>()
            items.forEach {
                val name = it.title ?: ""
                // 品牌名完全匹配或部分匹配均可
                if (name.contains(text) || text.contains(name)) {
                    filtered.add(it)
                }
            }
            filtered.runIfNotEmpty { matches ->
                list.add(CarBrandBean(1, title = key))
                list.addAll(matches)
            }
        }
        // Replaces the whole adapter content with the list built above.
        carBrandAdapter.replaceItems(list)
    }

    override fun initViews() {
        // Defaults to -1 when the caller passed no id.
        carId = intent.getIntExtra(INTENT_ID, -1)
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_content).adapter = carBrandAdapter

        findViewById<LetterSideBar>(R.id.slide_bar).setTextView(findViewById<TextView>(R.id.tv_dialog))
        findViewById<LetterSideBar>(R.id.slide_bar).setOnTouchingLetterChangedListener(object : LetterSideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(key: String) {
                Logger.log(key)
                // Looks for the header whose title equals the touched letter and scrolls to its
                // index plus the group's full size from brandsByKey (not the filtered count). For
                // example, a header at 10 with 3 brands scrolls to 13, its last row, so the whole
                // group comes into view.
                carBrandAdapter.getItems().forEachIndexed { index, it ->
                    if (it.viewType == 1 && TextUtils.equals(it.title, key)) {
                        val itemCount = brandsByKey[key]?.size ?: 0
                        findViewById<RecyclerView>(R.id.rv_content)?.scrollToPosition(index + itemCount)
                        return@forEachIndexed
                    }
                }
            }

        })

        // 关键词搜索
        findViewById<ClearEditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each edit refilters at once; a null sequence is ignored.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    filterData(it.toString())
                }
            }

        })

        // Only rows the adapter reports as type 2 start selection; header rows do nothing on
        // click.
        carBrandAdapter.setItemClickListener { view, position ->
            when (carBrandAdapter.getItemViewType(position)) {
                2 -> {
                    selectBrand(carBrandAdapter.getItem(position).id)
                }
            }
        }

        loadBrands()
    }

    /**
     * Completion handler for loadBrands, where nothing has to happen on complete.
     */
    private object NoOpAction : Action {
        override fun run() = Unit
    }

    @SuppressLint("CheckResult")
    fun loadBrands() {
        iCarApiService.listBrands().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // On rt_code 0, stores the groups and rebuilds the index. Any other code shows
                    // the server message, and a transport error shows the generic request-error
                    // text.
                    if (it.rt_code == 0) {
                        data = it.data
                        buildBrandIndex()
                    } else {
                        Toast.makeText(this, it.msg, Toast.LENGTH_LONG).show()
                    }
                }, {
                    Logger.log(it)
                    Toast.makeText(this, R.string.http_request_error, Toast.LENGTH_LONG).show()
                }, NoOpAction)
    }

    /**
     * Maps each group's list to CarBrandBean rows carrying brand_name and id. A null key throws on
     * !!. The map is not cleared, so a reload replaces matching keys but leaves any others. It
     * then shows the unfiltered list, whatever is in the search box.
     */
    fun buildBrandIndex() {
        data?.let { groups ->
            groups.forEach {
                val brands = mutableListOf<CarBrandBean>()
                it.list?.forEach {
                    brands.add(CarBrandBean(title = it.brand_name, id = it.id))
                }
                brandsByKey[it.key!!] = brands
            }
            filterData("")
        }
    }
}
