/*
 * Tests the brand picker opened from a car card. It lists the server's brand groups as a letter
 * header row followed by that group's brands, and it filters by typed text. A tapped brand is set
 * on the car, and the LetterSideBar jumps to a group. openBrands builds the expected row titles
 * from the API before opening the screen and waits for the adapter to match them, so both tests
 * start from a loaded list. rowText waits for a row to be bound and reads its header or brand
 * text.
 */
package com.parking.yobo.ui.car

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrovo.view.LetterSideBar
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarBrandActivityTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.login()
        addCar("粤B12345")
    }

    /** The brand screen of the car's card, once it lists the served groups: each letter, then its brands. */
    private fun openBrands(): CarBrandActivity {
        // Expected rows from the groups: groups A (a1, a2) and B (b1) would give A, a1, a2, B, b1.
        val groups = carApi().listBrands().blockingFirst().data
        val rows = groups.flatMap { listOf(it.key) + it.list!!.map { b -> b.brand_name } }
        val brands = openCarList().openFromCard<CarBrandActivity>("粤B12345", R.id.rlt_brand)
        waitUntil { brands.carBrandAdapter.getItems().map { it.title } == rows }
        return brands
    }

    private fun RecyclerView.rowText(pos: Int): String {
        waitUntil { findViewHolderForAdapterPosition(pos) != null }
        val row = findViewHolderForAdapterPosition(pos)!!.itemView
        // Header rows carry tv_head; brand rows fall back to tv_content.
        return (row.findViewById<TextView>(R.id.tv_head) ?: row.findViewById(R.id.tv_content)).text.toString()
    }

    @Test
    fun setsTheBrandFoundBySearch() {
        val brands = openBrands()
        val rv = brands.findViewById<RecyclerView>(R.id.rv_content)
        // The first three bound rows must show the adapter's first three titles.
        assertEquals(brands.carBrandAdapter.getItems().take(3).map { it.title }, (0..2).map { rv.rowText(it) })

        brands.findViewById<EditText>(R.id.et_content).setText("宝")
        // Filtering keeps only the matching brand, together with its group's header.
        assertEquals(listOf("B", "宝马"), brands.carBrandAdapter.getItems().map { it.title })
        // Waits until the filtered rows are bound before clicking their views.
        rv.rowText(0)
        // Both the header and the brand row are tapped; the screen must then close with RESULT_OK
        // and the car must carry the brand from row 1.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        waitUntil { brands.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(brands).resultCode)
        assertEquals("宝马", myCars().single().brand_name)
    }

    @Test
    fun letterBarJumpsToItsGroup() {
        val brands = openBrands()
        val rv = brands.findViewById<RecyclerView>(R.id.rv_content)
        rv.rowText(0)
        // the last group's letter scrolls down to the group's last row
        val key = brands.carBrandAdapter.getItems().last { it.viewType == 1 }.title!!
        val bar = brands.findViewById<LetterSideBar>(R.id.slide_bar)
        // Touches the middle of the letter's slot: a bar 260 high with 26 letters would put index
        // 1 at 260 * 1.5 / 26 = 15.
        val y = bar.height * (LetterSideBar.letters.indexOf(key) + 0.5f) / LetterSideBar.letters.size
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, y, 0))
        // The down touch shows the touched letter in tv_dialog.
        assertEquals(key, brands.findViewById<TextView>(R.id.tv_dialog).text)
        val last = brands.carBrandAdapter.itemCount - 1
        // The last group's jump scrolls until the adapter's last row is visible.
        waitUntil { (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == last }
        // a redraw keeps the touched bar's background; a parent taking the gesture over ends the touch
        bar.draw(Canvas(Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888)))
        // The background colour set by the touch survives the redraw.
        assertEquals(0x55000000, (bar.background as ColorDrawable).color)
        // ACTION_CANCEL ends the touch like lifting the finger, hiding tv_dialog.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1f, y, 0))
        assertEquals(View.INVISIBLE, brands.findViewById<TextView>(R.id.tv_dialog).visibility)
    }
}
