/*
 * Lets the user pick a park and a car plate and request a monthly combo card for that pair. At
 * start the park list is fetched, its names feed a filter list, and the first park is put in the
 * park field. Typing in the field filters the names and keeps parkNumber in step with an exact
 * name match, while tapping a row fills the field. The plate is built from head and tail values
 * sent back by the keyboard popup. Submit checks both inputs, calls the card endpoint, then opens
 * the pay screen, returns RESULT_OK, retries or shows the server message.
 */
package com.parking.yobo.ui.park

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrovo.view.ClearEditText
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import com.parking.yobo.ui.park.bean.ParkListBean
import com.parking.yobo.view.CarNumberKeyboardPopupWindow
import app.adapter.HistoryFilterAdapter
import app.api.ParkApi
import app.api.ParkComboApi
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import app.util.ApiClient
import app.util.CommonUtils
import app.log.Logger
import app.util.isHidden
import app.util.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import `in`.srain.cube.views.ptr.PtrFrameLayout

class ParkComboAddActivity : BaseDesignPullRefreshActivity() {

    /**
     * Id of the chosen park; 0 means none, and submit refuses any value of 0 or below.
     */
    private var parkNumber = 0
    /**
     * Stays null until a park list reply with rt_code 0 arrives; name lookups yield nothing before
     * that.
     */
    private var parks: List<ParkListBean.ParkListData>? = null

    private val iParkComboCardApiService: ParkComboApi by lazy {
        ApiClient.create(ParkComboApi::class.java)
    }
    private val iParksApiService: ParkApi by lazy {
        ApiClient.create(ParkApi::class.java)
    }
    private val keyboardPopup: CarNumberKeyboardPopupWindow by lazy {
        CarNumberKeyboardPopupWindow(this).apply {
            // Key type 0 carries the plate head and 1 the tail; the shown plate is always head
            // followed by tail.
            setResultCallback { _, value, keyType, hideKeyboard ->
                when (keyType) {
                    0 -> {
                        plateHead = value
                        findViewById<TextView>(R.id.tv_car_number)
                            ?.let { it.text = plateHead + plateTail }
                    }
                    1 -> {
                        plateTail = value
                        findViewById<TextView>(R.id.tv_car_number)
                            ?.let { it.text = plateHead + plateTail }
                    }
                }

                // Clearing focus makes the focus listener hide the filter list and the soft
                // keyboard.
                if (hideKeyboard) {
                    val et = findViewById<ClearEditText>(R.id.et_park)
                    if (et != null && et.isFocused) {
                        findViewById<ClearEditText>(R.id.et_park)?.clearFocus()
                    }
                }
            }
        }
    }

    private val historyDataFilterAdapter by lazy {
        HistoryFilterAdapter(this)
    }

    private var plateHead = ""
    private var plateTail = ""
    /**
     * Park names in list order, with null names skipped; this is the source the filter works on.
     */
    private val parkNames = mutableListOf<String>()

    override fun getLayoutId() = R.layout.park_activity_combo_add

    override fun getToolbarTitle() = resources.getString(R.string.park_combo_add_toolbar_title)

    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    /**
     * A name matches when either string contains the other, so an empty keyword shows every name,
     * and a keyword "North Park Lot" still matches the name "North Park".
     */
    private fun filterParks(keyword: String) {

        val parkFilter = parkNames.filter {
            it.contains(keyword) || keyword.contains(it)
        }

        historyDataFilterAdapter.replaceItems(parkFilter)
    }

    private fun setFilterVisible(visible: Boolean) {
        if (visible) {
            findViewById<RecyclerView>(R.id.rv_filter).isHidden = false
        } else {
            findViewById<RecyclerView>(R.id.rv_filter).isHidden = true
        }
    }

    override fun initViews() {

        // Keyboard page 1 once a plate head has been chosen, page 0 otherwise
        findViewById<TextView>(R.id.tv_car_number).setOnClickListener { view ->
            keyboardPopup.showAtParent(
                view,
                if (!TextUtils.isEmpty(plateTail) || TextUtils.isEmpty(plateHead)) {
                    // Tracing the cases: head empty gives 0 whatever the tail holds; head and tail
                    // both set fail this inner test and give 1; head set with tail empty skips to
                    // the outer else and gives 1.
                    if (TextUtils.isEmpty(plateTail) || TextUtils.isEmpty(plateHead)) {
                        0
                    } else {
                        1
                    }
                } else {
                    1
                }
            )
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            submit()
        }

        findViewById<ClearEditText>(R.id.et_park).apply {

            // The filter list is shown only while the park field has focus.
            onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    setFilterVisible(hasFocus)

                    if (!hasFocus) {
                        CommonUtils.hideKeyboard(findViewById<ClearEditText>(R.id.et_park))
                    }
                }
            }

            setOnEditorActionListener(EditorActionListener(this))

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        filterParks(s.toString())
                        // Any text that is not exactly a park name resets parkNumber to 0, so a
                        // half-typed name cannot be submitted; with duplicate names the first park
                        // wins.
                        parkNumber = parks?.firstOrNull { it.name == s.toString() }?.park_id ?: 0
                    }
                }

            })
        }

        findViewById<RecyclerView>(R.id.rv_filter).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_filter).adapter = historyDataFilterAdapter

        // Touching the background drops focus from the park field; returning false leaves the
        // touch unconsumed.
        findViewById<CoordinatorLayout>(R.id.cl_root).setOnTouchListener(object : View
        .OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                findViewById<ClearEditText>(R.id.et_park)?.clearFocus()
                return false
            }

        })

        // The tapped row's text is mapped back to a park by exact name.
        historyDataFilterAdapter.setOnItemClickListener { view, position ->
            val matchingParks = parks?.filter {
                TextUtils.equals(it.name, historyDataFilterAdapter.getItem(position))
            }
            if (matchingParks != null) {
                val park = matchingParks[0]

                parkNumber = park.park_id ?: 0
                // setText fires the text watcher, which looks the name up again and sets
                // parkNumber to the first park with that name.
                findViewById<ClearEditText>(R.id.et_park)?.setText(park.name)
                findViewById<ClearEditText>(R.id.et_park)?.clearFocus()
            }
        }

        loadParkList()
    }

    @SuppressLint("CheckResult")
    private fun loadParkList() {
        showLoadingDialog(getString(R.string.park_combo_add_loading))

        // Work runs on the io scheduler and results come back on the main thread, so the callbacks
        // can touch views.
        iParksApiService.listParks(1, 999)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // On any other code parks stays null; the completion callback still closes the
                // loading dialog.
                if (it.rt_code == 0) {
                    // parks must be set before populateParkNames, because its setText fires the
                    // text watcher, which looks the name up in parks to set parkNumber.
                    parks = it.data
                    populateParkNames()
                }
            }, {
                Logger.log(it)
                dismissLoadingDialog()
            }, {
                dismissLoadingDialog()
            })

    }

    /**
     * The first park is preselected in the field, and every non-null name is handed to the filter
     * adapter.
     */
    private fun populateParkNames() {
        parks?.let { parkList ->
            parkList.forEachIndexed { index, park ->
                if (index == 0) {
                    parkNumber = park.park_id ?: 0
                    findViewById<ClearEditText>(R.id.et_park)?.setText(park.name)
                }
                park.name?.let {
                    parkNames.add(it)
                }
            }
            historyDataFilterAdapter.replaceItems(parkNames)
        }
    }

    @SuppressLint("CheckResult")
    private fun submit() {
        // The shown plate text is the head followed by the tail set by the keyboard callback.
        val plate = findViewById<TextView>(R.id.tv_car_number).text.toString()

        // Both the id and the field text must be present; text alone is not enough, since it may
        // not match any park.
        if (parkNumber <= 0 || TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_park)?.text.toString())) {
            showToast(R.string.park_combo_add_park)
            return
        }
        if (TextUtils.isEmpty(plate)) {
            showToast(R.string.park_combo_add_car_number)
            return
        }

        // The dialog cannot be cancelled; only the 0, other-code and error branches dismiss it, so
        // it stays up through code 1000 retries.
        showLoadingDialog(cancelable = false)
        iParkComboCardApiService.chargeMonthCard(parkNumber, plate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                when (it.rt_code) {
                    0 -> {
                        dismissLoadingDialog()

                        val userCard = it.data?.is_user_card

                        // Only an explicit is_user_card of 0 opens the pay screen with the
                        // returned data; null or any other value just reports RESULT_OK. Both
                        // paths then finish this screen.
                        if (userCard != null && userCard == 0) {
                            startActivity(Intent(this, ParkComboPayActivity::class.java).apply {
                                putExtra(ParkComboPayActivity.INTENT_DATA, it.data)
                            })
                        } else {
                            setResult(Activity.RESULT_OK)
                        }

                        finish()

                    }
                    // Code 1000: submit again after one second
                    1000 -> {
                        Logger.log(it.msg ?: "")
                        // The retry calls submit again, so it re-reads the current plate and
                        // parkNumber and repeats the input checks.
                        Handler().postDelayed({
                            submit()
                        }, 1000L)
                    }
                    else -> {
                        dismissLoadingDialog()
                        showToast(msg = it.msg)
                    }
                }
            }, {
                Logger.log(it)
                showToast(R.string.http_request_error)
                dismissLoadingDialog()
            }, {

            })
    }

    /**
     * Pressing Done clears focus on the wrapped field, which through the focus listener hides the
     * filter list and keyboard. It returns true to consume only that action; any other action
     * returns false and keeps its default handling.
     */
    class EditorActionListener(val editText: ClearEditText) : TextView.OnEditorActionListener {
        override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            Logger.log("--->" + actionId)
            if (actionId == EditorInfo
                    .IME_ACTION_DONE) {
                editText.clearFocus()
                return true
            }
            return false
        }

    }
}
