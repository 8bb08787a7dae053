/*
 * Starts ParkListActivity with a latitude, longitude and address in its extras, then checks the
 * list built from the nearby-parks response. The list holds a first row that echoes the passed
 * address, then the parks nearest first. The expected five items are that address row plus four
 * parks.
 */
package com.parking.yobo.ui.park

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ParkListTest {

    @Before
    fun setUp() = TestSupport.startServer()

    /** P1: the parks near the passed point, nearest first, under a row with the passed address. */
    @Test
    fun listsNearbyParksUnderOwnAddress() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ParkListActivity::class.java)
            .putExtra("intent_lat", 22.5405).putExtra("intent_lng", 113.9535).putExtra("intent_address", "南山区科技园")
        val activity = Robolectric.buildActivity(ParkListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_content)
        // More than one item means at least one park row has joined the address row, so the
        // response has been bound.
        TestSupport.waitUntil { list.adapter!!.itemCount > 1 }
        // Both measure specs are 0, which is UNSPECIFIED. The layout into 1080 by 1920 then gives
        // the list children that getChildAt can return.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)

        // The seed's four Shenzhen parks are within reach, Guangzhou's is not.
        assertEquals(5, list.adapter!!.itemCount)
        // Child 0 is the address row and child 1 is the nearest park.
        assertEquals("南山区科技园", list.getChildAt(0).findViewById<TextView>(R.id.tv_address).text.toString())
        assertEquals("科技园停车场", list.getChildAt(1).findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
