/*
 * Shows a coupon list in one fragment container, either switched by tabs or fixed to a single
 * coupon type. initViews reads the type, park id, keep time and amount from the launching intent.
 * It then adds one tab per string in the tab array and shows the first list. Each tab selection
 * replaces the container's fragment with a new one built from that tab's index. When the intent
 * carries a type other than -1, showFragment hides the tab bar and uses that type instead of the
 * index.
 */
package com.parking.yobo.ui.coupon

import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import com.parking.yobo.ui.coupon.fragment.CouponListFragment
import app.util.isHidden
import kotlinx.android.synthetic.main.coupon_activity_list.*

class CouponListActivity : BaseDesignPullRefreshActivity() {

    override fun getLayoutId(): Int {
        return R.layout.coupon_activity_list
    }

    val titleArray by lazy { resources.getStringArray(R.array.coupon_tabs) }
    // -1 means no fixed type was passed, so the selected tab's index picks the list.
    var type = -1
    var parkId = -1
    var keepTime = 0
    var amount = 0f

    fun showFragment(index: Int) {

        var fragment: CouponListFragment

        if (type == -1) {
            fragment = CouponListFragment.newInstance(index, parkId, keepTime, amount)
        } else {
            // A fixed coupon type was passed in, so the tabs are not needed
            rlt_tab_layout.isHidden = true
            fragment = CouponListFragment.newInstance(type, parkId, keepTime, amount)
        }

        val fragmentManager = supportFragmentManager

        val transaction = fragmentManager.beginTransaction()

        // replace removes the previous list fragment, so the container holds one list at a time.
        transaction.replace(R.id.flt_container, fragment)
        transaction.commit()
    }

    override fun initViews() {
        type = intent.getIntExtra(INTENT_TYPE, -1)
        keepTime = intent.getIntExtra(INTENT_KEEP_TIME, 0)
        parkId = intent.getIntExtra(INTENT_PARK_ID, -1)
        amount = intent.getFloatExtra(INTENT_AMOUNT, 0f)
        for ((index, value) in titleArray.withIndex()) {
            // Each tab's tag stores its index, which onTabSelected casts back to Int. Only the
            // first tab is added as selected.
            tab_layout.addTab(tab_layout
                    .newTab().setText(value).setTag(index), index == 0)
        }
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.run { showFragment(tag as Int) }
            }
        })
        // The listener is attached after the tabs are added, so selecting the first tab does not
        // fire it. This call shows the first list.
        showFragment(0)
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.coupon_expired_title)
    }

    companion object {
        const val INTENT_TYPE = "intent_type"
        const val INTENT_DATA = "intent_data"
        const val INTENT_PARK_ID = "intent_park_id"
        const val INTENT_KEEP_TIME = "intent_keep_time"
        const val INTENT_AMOUNT = "intent_amount"
    }
}
