/*
 * Tests adding a car plate through the plate keyboard popup, editing a card's plate, and showing
 * the server's refusal of a duplicate plate. keyboard, key and type find the latest popup window
 * and tap its keys by their text once the key grid has laid out rows. Activity.text reads a
 * TextView by id, and the other car tests use these helpers too. Each test starts the server and
 * logs in first. Results are checked both on screen and through the car API via myCars.
 */
package com.parking.yobo.ui.car

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

/** The plate keyboard the screen shows, once it is laid out. */
fun keyboard(): PopupWindow {
    // Takes Robolectric's most recent popup window, so any popup shown after the keyboard would be
    // returned instead.
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    // Returns only once the popup is showing and its key grid has children, since keys can't be
    // found before that.
    waitUntil { popup.isShowing && popup.contentView.findViewById<RecyclerView>(R.id.rv_keyboard).childCount > 0 }
    return popup
}

/** The key of the shown keyboard with this text; "" is the delete key. */
fun PopupWindow.key(text: String): View {
    val rv = contentView.findViewById<RecyclerView>(R.id.rv_keyboard)
    // While a layout is pending, the grid's children may not yet match the keys on show.
    waitUntil { !rv.isLayoutRequested }
    // Keys without a tv_key text count as "", which is how the delete key is matched; first throws
    // if no key has the text.
    return (0 until rv.childCount).map { rv.getChildAt(it) }
        .first { (it.findViewById<TextView>(R.id.tv_key)?.text?.toString() ?: "") == text }
}

/**
 * Each key is looked up afresh, so a tap that changes the grid doesn't leave the next lookup with
 * stale views.
 */
fun PopupWindow.type(vararg keys: String) = keys.forEach { key(it).performClick() }

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class CarAddActivityTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.login()
    }

    private fun openAdd(): CarAddActivity {
        val list = openCarList()
        list.mIvToolbarNext!!.performClick()
        // The add screen is built from the intent the list's toolbar button started, so it gets
        // the same extras.
        return Robolectric.buildActivity(CarAddActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    @Test
    fun addsAPlateTypedOnThePlateKeyboard() {
        val add = openAdd()
        assertEquals(str(R.string.car_add_toolbar_title), add.text(R.id.base_tv_toolbar_title))
        add.findViewById<View>(R.id.tv_bind).performClick()
        // Binding with no plate only prompts for input.
        toasted(R.string.car_add_input)

        add.findViewById<View>(R.id.llt_filter).performClick()
        // The province key goes in its own call, and the rest after a fresh keyboard() lookup, so
        // the second batch waits for the keys shown after the first tap.
        keyboard().type("粤")
        keyboard().type("B", "1", "2", "3", "4", "5")
        keyboard().contentView.findViewById<View>(R.id.tv_sure).performClick()
        // The plate is shown split: the province in tv_tag and the rest in tv_content.
        assertEquals("粤", add.text(R.id.tv_tag))
        assertEquals("B12345", add.text(R.id.tv_content))

        add.findViewById<View>(R.id.tv_bind).performClick()
        toasted(R.string.car_add_success)
        waitUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // The server now holds exactly one car, with both parts joined into one plate.
        assertEquals(listOf("粤B12345"), myCars().map { it.plate })
    }

    @Test
    fun editsThePlateOfACard() {
        val car = addCar("粤B12345")
        val edit = openCarList().openFromCard<CarAddActivity>("粤B12345", R.id.rlt_edit_number)
        assertEquals(str(R.string.car_edit_number), edit.text(R.id.base_tv_toolbar_title))
        assertEquals("粤", edit.text(R.id.tv_tag))
        assertEquals("B12345", edit.text(R.id.tv_content))

        edit.findViewById<View>(R.id.llt_filter).performClick()
        // Only the part after the province is retyped; the 粤 prefix is kept.
        keyboard().type("D", "6", "6", "6", "6", "6")
        edit.findViewById<View>(R.id.tv_bind).performClick()
        toasted(R.string.car_add_success)
        // The same id with the new plate: editing changes the existing car instead of adding one.
        assertEquals(listOf(car.id to "粤D66666"), myCars().map { it.id to it.plate })
    }

    @Test
    fun showsTheServersRefusal() {
        addCar("粤B12345")
        val add = openAdd()
        add.findViewById<View>(R.id.llt_filter).performClick()
        keyboard().type("粤")
        keyboard().type("B", "1", "2", "3", "4", "5")
        add.findViewById<View>(R.id.tv_bind).performClick()
        // Waits for the server's message for the duplicate plate.
        waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "该车牌已添加" }
        assertFalse(add.isFinishing)
        // The refused plate added no second car.
        assertEquals(1, myCars().size)
    }
}
