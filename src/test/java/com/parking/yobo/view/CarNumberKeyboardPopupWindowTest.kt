/*
 * Drives the plate keyboard popup from the add-a-car screen: a click on llt_filter opens it, and
 * type presses its keys by label. The item count of rv_keyboard tells which page is showing, 32 on
 * the prefix page and 35 on the number page. The tests follow the page flips after a prefix, after
 * deletes and on reopening, and then check the row breaks by item tops.
 */
package com.parking.yobo.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.parking.yobo.R
import com.parking.yobo.ui.car.CarAddActivity
import com.parking.yobo.ui.car.keyboard
import com.parking.yobo.ui.car.text
import com.parking.yobo.ui.car.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/** The plate keyboard's rules, as the add-a-car screen uses it. */
@RunWith(RobolectricTestRunner::class)
class CarNumberKeyboardPopupWindowTest {

    /**
     * Counts the adapter items of the page now showing; the !! fails the test if rv_keyboard has
     * no adapter.
     */
    private fun keys() = keyboard().contentView.findViewById<RecyclerView>(R.id.rv_keyboard).adapter!!.itemCount

    @Test
    fun prefixThenNumberKeysAndBackOnDelete() {
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks.
        val add = Robolectric.buildActivity(CarAddActivity::class.java).setup().get()
        add.findViewById<View>(R.id.llt_filter).performClick()
        // 31 prefixes plus the delete key, which the layout test places last, at position 31.
        assertEquals(31 + 1, keys())

        keyboard().type("粤")
        assertEquals("粤", add.text(R.id.tv_tag))
        assertEquals(34 + 1, keys())
        // The last press in this list undoes the "1", so only "B" remains.
        keyboard().type("B", "1", "")
        assertEquals("B", add.text(R.id.tv_content))
        keyboard().type("")
        assertEquals("", add.text(R.id.tv_content))
        // Emptying the content brings back the prefix page even while the prefix is still set.
        assertEquals(31 + 1, keys())

        // the delete key of the prefix keys clears the prefix
        keyboard().type("")
        assertEquals("", add.text(R.id.tv_tag))

        // confirm hands the finished plate over once
        val popup = keyboard() as CarNumberKeyboardPopupWindow
        var finished = 0
        // Counts only the calls whose fourth argument is true.
        popup.setResultCallback { _, _, _, done -> if (done) finished++ }
        popup.contentView.findViewById<View>(R.id.tv_sure).performClick()
        assertFalse(popup.isShowing)
        assertEquals(1, finished)
    }

    @Test
    fun reopensOnTheNumberKeysOnceAPrefixIsSet() {
        val add = Robolectric.buildActivity(CarAddActivity::class.java).setup().get()
        add.findViewById<View>(R.id.llt_filter).performClick()
        keyboard().type("京")
        keyboard().contentView.findViewById<View>(R.id.tv_sure).performClick()
        add.findViewById<View>(R.id.llt_filter).performClick()
        // With 京 kept, reopening skips the prefix page: 34 number keys plus delete.
        assertEquals(34 + 1, keys())
    }

    /** Nine to a row for the 31 prefixes: row 3 set in by half a key, row 4 with a double delete key, all flush right. */
    @Test
    fun prefixRowsAreLaidOutByPosition() {
        val add = Robolectric.buildActivity(CarAddActivity::class.java).setup().get()
        add.findViewById<View>(R.id.llt_filter).performClick()
        val rv = keyboard().contentView.findViewById<RecyclerView>(R.id.rv_keyboard)
        // The !! fails the test for any position that has no bound view holder, so all 32 items
        // must be laid out.
        fun at(pos: Int) = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        // A position starts a new row when its top lies below the item before it, so rows start at
        // 9, 18 and 26 and hold 9, 9, 8 and 6 items.
        assertEquals(listOf(9, 18, 26), (1..31).filter { at(it).top > at(it - 1).top })
        listOf(17, 25, 31).forEach { assertTrue(abs(at(it).right - at(8).right) <= 1) }
    }
}
