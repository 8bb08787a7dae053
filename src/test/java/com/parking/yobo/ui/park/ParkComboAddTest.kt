/*
 * Robolectric tests of ParkComboAddActivity, the form that buys a park's month card, against a
 * logged-in session on the server TestSupport starts. open waits until the parks have loaded,
 * shown by 科技园停车场 filling the park field. typePlate enters 粤B12345 through the car package's plate
 * keyboard, and submit taps submit and reads the ParkComboData quote passed to
 * ParkComboPayActivity. The tests cover picking a park from the filter list, the prompts for a
 * missing plate or park, and charging the park whose name was typed.
 */
package com.parking.yobo.ui.park

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.car.keyboard
import com.parking.yobo.ui.car.type
import com.parking.yobo.ui.park.bean.ParkComboBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ParkComboAddTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.login()
    }

    /** The screen once the parks are loaded: the first one, 科技园停车场, is preselected. */
    private fun open(): ParkComboAddActivity {
        val activity = Robolectric.buildActivity(ParkComboAddActivity::class.java).setup().get()
        // The park list loads from the server, so the screen counts as ready only once the first
        // park has been filled in.
        TestSupport.waitUntil { park(activity).text.toString() == "科技园停车场" }
        return activity
    }

    private fun park(activity: ParkComboAddActivity) = activity.findViewById<EditText>(R.id.et_park)

    private fun typePlate(activity: ParkComboAddActivity) {
        activity.findViewById<View>(R.id.tv_car_number).performClick()
        // The province character is typed first, then the letter and digits. tv_sure closes the
        // keyboard and writes the plate into tv_car_number.
        keyboard().type("粤")
        keyboard().type("B", "1", "2", "3", "4", "5")
        keyboard().contentView.findViewById<View>(R.id.tv_sure).performClick()
    }

    /** Submits and returns the quote the pay screen is opened with. */
    private fun submit(activity: ParkComboAddActivity): ParkComboBean.ParkComboData {
        activity.findViewById<View>(R.id.tv_submit).performClick()
        // Submitting waits for a server reply. The form finishes and starts the pay screen with
        // the quote under "intent_data".
        TestSupport.waitUntil { activity.isFinishing }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ParkComboPayActivity::class.java.name, intent.component!!.className)
        return intent.getSerializableExtra("intent_data") as ParkComboBean.ParkComboData
    }

    @Test
    fun buysACardForAParkPickedFromTheFilteredList() {
        val activity = open()
        // The field is focused before the text is set, as when a user types. Typing 海岸城 must leave
        // exactly one match in rv_filter.
        park(activity).requestFocus()
        park(activity).setText("海岸城")
        val filter = activity.findViewById<RecyclerView>(R.id.rv_filter)
        TestSupport.waitUntil { filter.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, filter.adapter!!.itemCount)
        // Tapping the match replaces the typed text with the full park name.
        filter.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("海岸城地下停车场", park(activity).text.toString())

        typePlate(activity)
        assertEquals("粤B12345", activity.findViewById<TextView>(R.id.tv_car_number).text.toString())
        val quote = submit(activity)
        // The quote is for park 1002, at a price of 500.
        assertEquals(1002, quote.park_number)
        assertEquals(500f, quote.price)
    }

    @Test
    fun asksForThePlateAndThePark() {
        val activity = open()
        // With no plate, submit shows the plate prompt. With a plate but an empty park field, it
        // shows the park prompt, so the plate is checked before the park.
        activity.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals(activity.getString(R.string.park_combo_add_car_number), ShadowToast.getTextOfLatestToast())

        typePlate(activity)
        park(activity).setText("")
        activity.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals(activity.getString(R.string.park_combo_add_park), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theParkChargedIsTheOneWhoseNameIsTyped() {
        val activity = open()
        // The name is typed without tapping the filter list, and the order goes to park 1004
        // instead of the preselected first park.
        park(activity).setText("福田CBD停车场")
        typePlate(activity)
        assertEquals(1004, submit(activity).park_number)
    }
}
