/*
 * A Robolectric test of ParkCollectActivity, the favourites screen, with no saved parks. It checks
 * the toolbar title, then lays out the SwipeMenuRecyclerView by hand and expects only one row.
 * That row holds a btn_base_progress button showing "3".
 */
package com.parking.yobo.ui.park

import android.widget.Button
import com.dorrovo.view.SwipeMenuRecyclerView
import com.parking.yobo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParkCollectTest {

    /** P4: the favourites screen, with no saved parks yet: its list holds only the end row. */
    @Test
    fun showsFavouritesList() {
        val activity = Robolectric.buildActivity(ParkCollectActivity::class.java).setup().get()
        assertEquals("我的收藏", activity.mTvToolbarTitle!!.text.toString())
        val list = activity.findViewById<SwipeMenuRecyclerView>(R.id.srv_content)
        // The list is measured and laid out at 1080 by 1920 by hand, so its single holder exists
        // without waiting for a layout pass.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("3", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.btn_base_progress).text.toString())
    }
}
