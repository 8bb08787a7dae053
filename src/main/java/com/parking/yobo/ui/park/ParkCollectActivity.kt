/*
 * Shows collected parking entries in a vertical list whose rows are removed through the list's
 * right-click callback. initViews sets the layout manager and registers that callback before
 * attaching the lazily built adapter, then fills the adapter's end text.
 */
package com.parking.yobo.ui.park

import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrovo.common.activity.BaseDesignActivity
import com.parking.yobo.R
import com.parking.yobo.ui.park.adapter.ParkCollectAdapter
import kotlinx.android.synthetic.main.park_activity_collect.*

class ParkCollectActivity : BaseDesignActivity() {

    private val parkCollectAdapter by lazy {
        ParkCollectAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.park_activity_collect
    }

    override fun getToolbarTitle(): String {
        // Read from a string resource, so the title follows the device's language resources.
        return resources.getString(R.string.park_collect_toolbar_title)
    }

    override fun initViews() {

        srv_content.layoutManager = LinearLayoutManager(this)
        // Receives the row's adapter position and id; the row at that position is removed.
        srv_content.setRightClickListener { adapterPosition, id ->
            parkCollectAdapter.items.removeAt(adapterPosition)
            // The item is removed from the list first, so the RecyclerView sees the reduced count
            // when notified; the id argument is unused.
            parkCollectAdapter.notifyItemRemoved(adapterPosition)
        }
        srv_content.adapter = parkCollectAdapter

        parkCollectAdapter.showEndText("1")
        parkCollectAdapter.showEndText("2")
        parkCollectAdapter.showEndText("3")
        parkCollectAdapter.showLoadEnd()

    }

}
