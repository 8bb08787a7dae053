/*
 * Checks that a NoScrollViewPager left at its defaults does not page on a swipe. A two-page
 * adapter is laid out at 1000 by 1000 px, and a hand-built drag is dispatched straight to the
 * pager.
 */
package com.parking.yobo.view

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoScrollViewPagerTest {

    /** With scrolling off, a swipe over pages that take no touches leaves the page where it is. */
    @Test
    fun swipeDoesNotPageWhileScrollIsOff() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = NoScrollViewPager(activity)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, page: Any) = view === page
            // The page view is added to the container and returned, since isViewFromObject matches
            // pages by identity.
            override fun instantiateItem(container: ViewGroup, position: Int) = View(activity).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
        }
        activity.setContentView(pager)
        // Laid out by hand so the pager has a width to page against before any touch arrives.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1000, 1000)

        val t = SystemClock.uptimeMillis()
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900f, 500f, 0))
        // Eight moves, 100 px and 10 ms apart, carry the finger from 800 to 100, well past half
        // the page width.
        for (i in 1..8) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 900f - i * 100, 500f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 500f, 0))
        assertEquals(0, pager.currentItem)
    }
}
