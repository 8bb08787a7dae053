/*
 * Drives the parking-fee plate screen through Robolectric. A plate gets in by one of three routes:
 * keyed in on the popup keyboard, picked from the history list, or written straight into the
 * prefix and number views. The search button then either starts ParkCostPayActivity or shows a
 * toast. The plate history lives in CacheStore under "car_num_history" as a ParkHistoryBean.
 * keepPlates seeds it before the activity is built, and keptPlates reads it back, which the tests
 * do only after destroying the activity.
 */
package com.parking.yobo.ui.park

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.CacheStore
import com.parking.yobo.R
import com.parking.yobo.ui.park.bean.ParkHistoryBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ParkCostTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The plates are wrapped in ParkHistoryData in list order and stored as one ParkHistoryBean,
     * replacing whatever was kept under that key.
     */
    private fun keepPlates(plates: List<String>) = CacheStore.put(app, "car_num_history",
        ParkHistoryBean(plates.map { ParkHistoryBean.ParkHistoryData(it) }.toMutableSet<ParkHistoryBean.ParkHistoryData?>()))

    /**
     * The !! calls throw if nothing is stored under the key or if an entry is null, so a missing
     * history fails the test here.
     */
    private fun keptPlates() = CacheStore.get(app, "car_num_history", ParkHistoryBean::class.java)!!.data.map { it!!.content }

    private fun RecyclerView.rows(): List<View> {
        // The width spec is exactly 1080 and the height spec is 0, which is UNSPECIFIED mode. The
        // list can therefore grow to fit every row, and the layout below binds a view holder for
        // each adapter position.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        layout(0, 0, 1080, measuredHeight)
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // the !! would throw if the measure above left any row off.
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun ParkCostActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** P5: a plate typed on the plate keyboard opens the fee payment for it and is kept in the history. */
    @Test
    fun typedPlateOpensFeePayment() {
        val controller = Robolectric.buildActivity(ParkCostActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.llt_filter).performClick()
        val keys = activity.keyboardPopup.contentView.findViewById<RecyclerView>(R.id.rv_keyboard)
        // The rows are measured again for each key, so a keyboard that redraws after a tap is
        // searched afresh. first throws if no key shows that text.
        for (key in listOf("粤", "B", "1", "2", "3", "4", "5")) {
            keys.rows().first { it.findViewById<TextView>(R.id.tv_key)?.text == key }.performClick()
        }
        // The first key fills the prefix view and every later key is appended to the number view:
        // 粤 then B12345.
        assertEquals("粤", activity.text(R.id.tv_car_prefix))
        assertEquals("B12345", activity.text(R.id.tv_car_number))

        activity.findViewById<View>(R.id.tv_search).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ParkCostPayActivity::class.java.name, next.component!!.className)
        // The extra joins prefix and number into one string: 粤 + B12345 = 粤B12345.
        assertEquals("粤B12345", next.getStringExtra("intent_car_number"))
        // The pay screen replaces this one rather than stacking on it.
        assertTrue(activity.isFinishing)
        controller.destroy()
        // The typed plate is the only kept entry, read after destroy.
        assertEquals(listOf("粤B12345"), keptPlates())
    }

    /** The history shows the five newest plates first; a tap fills prefix and number. */
    @Test
    fun historyFillsThePlate() {
        // Seeds seven plates, 粤B10001 to 粤B10007, oldest first.
        keepPlates((1..7).map { "粤B1000$it" })
        val activity = Robolectric.buildActivity(ParkCostActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.llt_filter).performClick()
        val rows = activity.findViewById<RecyclerView>(R.id.rv_filter).rows()
        // Only five rows show, newest first: positions 0 to 4 hold 粤B10007 down to 粤B10003.
        assertEquals((7 downTo 3).map { "粤B1000$it" }, rows.map { it.findViewById<TextView>(R.id.tv_content).text.toString() })
        // Row 1 is 粤B10006. Its first character goes to the prefix and the remaining B10006 goes
        // to the number.
        rows[1].performClick()
        assertEquals("粤", activity.text(R.id.tv_car_prefix))
        assertEquals("B10006", activity.text(R.id.tv_car_number))
    }

    /** A plate of six characters or fewer, or none, is refused with park_cost_car_number. */
    @Test
    fun shortPlateIsRefused() {
        val activity = Robolectric.buildActivity(ParkCostActivity::class.java).setup().get()
        // With nothing entered, the search is refused with the park_cost_car_number toast.
        activity.findViewById<View>(R.id.tv_search).performClick()
        assertEquals(app.getString(R.string.park_cost_car_number), ShadowToast.getTextOfLatestToast())
        // Resetting the toasts makes the second assertion see only the toast from the second
        // click.
        ShadowToast.reset()
        activity.findViewById<TextView>(R.id.tv_car_prefix).text = "粤"
        // 粤 + B1234 is six characters in all, which is still refused.
        activity.findViewById<TextView>(R.id.tv_car_number).text = "B1234"
        activity.findViewById<View>(R.id.tv_search).performClick()
        assertEquals(app.getString(R.string.park_cost_car_number), ShadowToast.getTextOfLatestToast())
        // Neither refused click started any activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Past 100 kept plates the oldest one makes room for the new one. */
    @Test
    fun fullHistoryDropsOldestPlate() {
        // (100..200) is inclusive, so this seeds 101 plates, 粤B10100 to 粤B10200.
        val plates = (100..200).map { "粤B10$it" }
        keepPlates(plates)
        val controller = Robolectric.buildActivity(ParkCostActivity::class.java).setup()
        controller.get().findViewById<TextView>(R.id.tv_car_prefix).text = "粤"
        controller.get().findViewById<TextView>(R.id.tv_car_number).text = "B88888"
        controller.get().findViewById<View>(R.id.tv_search).performClick()
        controller.destroy()
        // The first seeded plate is gone and the new one is appended last, so 101 entries remain.
        assertEquals(plates.drop(1) + "粤B88888", keptPlates())
    }
}
