/*
 * Shows a vertical list in rv_content backed by QuickLockAdapter, starting with placeholder rows.
 * getPtrFrameLayout returns null and onRefreshBegin does nothing. The toolbar title and layout
 * come from resources.
 */
package com.parking.yobo.ui.car

import androidx.recyclerview.widget.LinearLayoutManager
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import app.car.adapter.QuickLockAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.car_activity_quick_lock_park.*

class CarQuickLockParkActivity : BaseDesignPullRefreshActivity() {
    // The adapter is built on first access; initViews is the first shown code to reach it, when it
    // assigns it to rv_content.
    val carQuickLockParkAdapter: QuickLockAdapter by lazy {
        QuickLockAdapter(this@CarQuickLockParkActivity)
    }
    override fun initViews() {
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = carQuickLockParkAdapter
        // These four empty strings give the list four rows with no data behind them.
        carQuickLockParkAdapter.addItem("")
        carQuickLockParkAdapter.addItem("")
        carQuickLockParkAdapter.addItem("")
        carQuickLockParkAdapter.addItem("")
    }

    override fun getPtrFrameLayout(): PtrFrameLayout? {
        return null
    }

    override fun onRefreshBegin(frame: PtrFrameLayout?) {

    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.car_quick_lock_park_toolbar_title)
    }

    override fun getLayoutId(): Int {
        return R.layout.car_activity_quick_lock_park
    }

}
