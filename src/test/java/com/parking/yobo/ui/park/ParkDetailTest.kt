/*
 * Opens ParkDetailActivity against the server that TestSupport.startServer starts before each
 * test, with the park id in the "intent_id" extra. It then checks the fields filled from the
 * detail response, or the toast shown for an unknown id. The response arrives asynchronously, so
 * each test polls with waitUntil before asserting.
 */
package com.parking.yobo.ui.park

import android.content.Intent
import android.widget.TextView
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ParkDetailTest {

    @Before
    fun setUp() = TestSupport.startServer()

    /**
     * setup() drives the activity through create, start and resume, so the detail request is
     * already under way when get() returns.
     */
    private fun open(id: Int) = Robolectric.buildActivity(ParkDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ParkDetailActivity::class.java).putExtra("intent_id", id)).setup().get()

    /** P3: the park's name, phone, address and rules from GET /parks/detail/{id}. */
    @Test
    fun showsParkDetail() {
        val activity = open(1002)
        val title = activity.findViewById<TextView>(R.id.tv_title)
        // The title stays empty until the response is bound, so waiting on it lets the assertions
        // after it read filled views.
        waitUntil { title.text.isNotEmpty() }
        assertEquals("海岸城地下停车场", title.text.toString())
        // The park name fills both the page title and the toolbar title.
        assertEquals("海岸城地下停车场", activity.mTvToolbarTitle!!.text.toString())
        assertEquals("电话：0755-26000002", activity.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals("地址：深圳市南山区文心五路33号", activity.findViewById<TextView>(R.id.tv_address).text.toString())
        // Only the opening of the rules text is checked.
        assertTrue(activity.findViewById<TextView>(R.id.tv_park_rules).text.startsWith("首30分钟免费"))
    }

    @Test
    fun unknownParkToastsServerMessage() {
        open(9999)
        // This wait on the latest toast's text is the test's only check. The toast carries the
        // message the server returns for id 9999.
        waitUntil { ShadowToast.getTextOfLatestToast() == "停车场不存在" }
    }
}
