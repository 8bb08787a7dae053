/*
 * Builds each custom view of the view package from an attribute set or an inflated layout, renders
 * it with native graphics and checks pixels, child state or listener results. attrs turns
 * attribute and string pairs into an AttributeSet, touch dispatches one MotionEvent at a point,
 * and idle advances the main looper clock so timers and animators fire. Touch tests render first,
 * since hit tests use the laid-out size. Several tests read view fields directly to check state
 * that drawing cannot show.
 */
package com.dorrovo.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.adapter.BannerAdapter
import com.dorrovo.view.audio.AudioSpectrumView
import com.dorrovo.view.audio.AudioSpectrumViewGroup
import com.dorrovo.view.banner.DotView
import com.dorrovo.view.banner.SliderBanner
import com.dorrovo.view.banner.UnderLineView
import com.dorrovo.view.radar.RadarControlView
import com.dorrovo.view.radar.RadarMatrixTextView
import com.parking.yobo.R
import com.parking.yobo.adapter.InnerBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.TimerTask

/**
 * The views of com.dorrovo.view: each is built from its attributes (the app's layouts or the
 * example layouts under src/test/res), measured, laid out and drawn into a bitmap.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Values are strings as in XML, so colours are written as #AARRGGBB and sizes in px, which
     * skips density scaling.
     */
    private fun attrs(vararg values: Pair<Int, String>): AttributeSet =
        Robolectric.buildAttributeSet().apply { values.forEach { addAttribute(it.first, it.second) } }.build()

    private fun inflate(layout: Int): View = LayoutInflater.from(activity).inflate(layout, null)

    private fun render(view: View, w: Int, h: Int): Bitmap {
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        view.layout(0, 0, w, h)
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /**
     * Down and event times are both 0, so only the action and position distinguish events.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun clearEditTextShowsItsIconWithTextAndClearsOnTap() {
        val edit = ClearEditText(activity, attrs(R.attr.cet_drawable_width to "20px", R.attr.cet_drawable_height to "10px"))
        // Slot 2 holds the right-hand drawable, empty while there is no text.
        assertNull(edit.compoundDrawables[2])
        edit.setText("abc")
        // Typed text shows the icon with the 20 by 10 bounds from the attributes.
        assertEquals(Rect(0, 0, 20, 10), edit.compoundDrawables[2].bounds)
        edit.layoutParams = ViewGroup.LayoutParams(300, 60)
        render(edit, 300, 60)
        // The tap lands 5 px inside the right padding edge, on the icon; an ACTION_UP alone is
        // enough to clear.
        touch(edit, MotionEvent.ACTION_UP, 300f - edit.paddingRight - 5, 30f)
        assertEquals("", edit.text.toString())
        assertNull(edit.compoundDrawables[2])
    }

    @Test
    fun letterSideBarReportsTheTouchedLetter() {
        val bar = LetterSideBar(activity, attrs(R.attr.lsb_bg_color to "#FF0000FF", R.attr.lsb_bg_active_color to "#FF00FF00"))
        val overlay = TextView(activity)
        bar.setTextView(overlay)
        var letter = ""
        bar.setOnTouchingLetterChangedListener { letter = it }
        render(bar, 30, 540)
        // onDraw sets the background colour, which shows from the next frame
        assertEquals(Color.BLUE, render(bar, 30, 540).getPixel(1, 1))
        // The touch at y 100 reports F to the listener and into the overlay TextView, and turns
        // the background to the active colour.
        touch(bar, MotionEvent.ACTION_DOWN, 10f, 100f)
        assertEquals("F", letter)
        assertEquals("F", overlay.text.toString())
        assertEquals(Color.GREEN, (bar.background as ColorDrawable).color)
        touch(bar, MotionEvent.ACTION_UP, 10f, 100f)
        // Lifting the finger hides the overlay again.
        assertEquals(View.INVISIBLE, overlay.visibility)
    }

    @Test
    fun arcViewPaintsItsCurveOverTheActiveColourAndClampsItsHeight() {
        val arc = ArcView(activity, attrs(R.attr.arc_active_color to "#FFFF0000",
            R.attr.arc_background_color to "#FF0000FF", R.attr.max_arc_height to "80px"))
        val bitmap = render(arc, 200, 100)
        // Near the top the background colour shows, near the bottom the active colour.
        assertEquals(Color.BLUE, bitmap.getPixel(100, 5))
        assertEquals(Color.RED, bitmap.getPixel(100, 95))
        // arcHeight is clamped to 0 through max_arc_height: 150 reads back 80 and -5 reads back 0.
        arc.arcHeight = 150
        assertEquals(80, arc.arcHeight)
        arc.arcHeight = -5
        assertEquals(0, arc.arcHeight)
    }

    @Test
    fun bezierWaveViewFillsItsCircleUpToTheProgress() {
        val wave = BezierWaveView(activity, attrs(R.attr.bw_wave_progress to "50", R.attr.bw_single_circle to "true",
            R.attr.bw_bg_color to "#FF0000FF", R.attr.bw_wave_color to "#FF00FF00"))
        // Half progress in a single circle: background at the circle's top, wave colour at its
        // bottom, and nothing drawn in the corner outside it.
        val bitmap = render(wave, 200, 200)
        assertEquals(Color.BLUE, bitmap.getPixel(100, 20))
        assertEquals(Color.GREEN, bitmap.getPixel(100, 180))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2))
    }

    @Test
    fun rippleViewDrawsFadingRingsInItsColour() {
        val ripple = RippleView(activity)
        ripple.setMode(RippleView.mode())
        ripple.setRippleColor(Color.RED)
        val bitmap = render(ripple, 100, 100)
        // rings of radius 0, 17 and 33 px
        val centre = bitmap.getPixel(50, 50)
        // The centre is covered by the innermost ring, drawn in red with some alpha.
        assertTrue(Color.alpha(centre) > 0 && Color.red(centre) == 255 && Color.green(centre) == 0)
        // (50, 12) lies 38 px above the centre, beyond the 33 px outer ring.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 12))
    }

    @Test
    fun sliderBannerPlaysForthAndBackAndPausesWhileTouched() {
        val root = inflate(R.layout.main_recycler_item_index_banner)
        activity.setContentView(root)
        val banner = root.findViewById<SliderBanner>(R.id.slider_banner)!!
        banner.setAdapter(BannerAdapter(activity, List(3) { InnerBean() }))
        banner.setDotNum(3)
        banner.setTimeInterval(5000)
        banner.startAutoPlay()
        // Each 5100 ms step passes one 5000 ms interval; over three items the pager goes 1, 2,
        // then turns back through 1 to 0 instead of wrapping.
        assertEquals(listOf(1, 2, 1, 0), List(4) { idle(5100); banner.pager.currentItem })
        val dots = banner.indicator as DotView
        assertEquals(0, dots.currentIndex)
        // Dot 0 is selected in white, the rest in translucent white.
        assertEquals(listOf(Color.WHITE, 0x88FFFFFF.toInt()), (0..1).map { (dots.getChildAt(it) as DotView.Dot).color })
        // A down with no up keeps the banner touched: 6000 ms later it is still on 0.
        touch(banner, MotionEvent.ACTION_DOWN, 10f, 10f)
        idle(6000)
        assertEquals(0, banner.pager.currentItem)
    }

    @Test
    fun underLineViewColoursTheSelectedBar() {
        val line = UnderLineView(activity, attrs(R.attr.selectedColor to "#FFFF0000", R.attr.unselectedColor to "#FF0000FF"))
        line.setNum(3)
        line.setSelected(2)
        // Only bar 2 takes the selected colour.
        assertEquals(listOf(Color.BLUE, Color.BLUE, Color.RED), (0..2).map { (line.getChildAt(it).background as ColorDrawable).color })
        // rebuilt bars start at the first one again
        line.setNum(3)
        line.setSelected(2)
        // The rebuilt bars give the same result as the first ones.
        assertEquals(listOf(Color.BLUE, Color.BLUE, Color.RED), (0..2).map { (line.getChildAt(it).background as ColorDrawable).color })
    }

    @Test
    fun dotViewBuiltInCodeSizesItsDotsAndSelectsAfterARebuild() {
        val dots = DotView(activity)
        dots.setNum(3)
        // 36 / 2 span plus a 12 px diameter
        assertEquals(30, dots.getChildAt(0).layoutParams.width)
        dots.setSelected(2)
        dots.setNum(3)
        dots.setSelected(2)
        // Selecting before a rebuild and again after leaves only the last dot in the selected
        // colour.
        assertEquals(listOf(dots.unselectedColor, dots.unselectedColor, dots.selectedColor),
            (0..2).map { (dots.getChildAt(it) as DotView.Dot).color })
    }

    @Test
    fun batteryChargeProgressViewDrawsCirclesLinesAndTheActiveArc() {
        val bitmap = render(inflate(R.layout.example_battery_charge_progress_view), 600, 200)
        // radius 50: the first circle is centred at (75, 100), the first line runs from x 125 to 175
        assertEquals(Color.RED, bitmap.getPixel(25, 100))
        assertEquals(Color.BLUE, bitmap.getPixel(110, 100))
        // At x 25 on the circle's rim the active colour, at x 110 inside the circle the
        // background, and at x 150 on the line the line colour.
        assertEquals(Color.GREEN, bitmap.getPixel(150, 100))
    }

    @Test
    fun batteryProgressViewFillsOneSlotPerFifthOfPower() {
        val bitmap = render(inflate(R.layout.example_battery_progress_view), 200, 100)
        // x 20 falls in the first slot, filled at the layout's power; x 60 in a later slot, left
        // empty.
        assertEquals(Color.GREEN, bitmap.getPixel(20, 45))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(60, 45))
    }

    @Test
    fun doubleWaveViewDrawsItsWavesBelowTheBaseLine() {
        val bitmap = render(inflate(R.layout.example_double_wave_view), 200, 200)
        val water = bitmap.getPixel(100, 190)
        assertTrue(Color.green(water) > 200 && Color.red(water) < 50)
        // The corner above the waves stays transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5))
    }

    @Test
    fun reboundScrollViewDragsItsContentAndSpringsBack() {
        val scroll = inflate(R.layout.example_rebound_scroll_view)
        render(scroll, 200, 300)
        val content = (scroll as ViewGroup).getChildAt(0)
        touch(scroll, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(scroll, MotionEvent.ACTION_MOVE, 50f, 150f)
        // A 100 px downward drag moves the content top only to 60, less than the finger travelled.
        assertEquals(60, content.top)
        touch(scroll, MotionEvent.ACTION_UP, 50f, 150f)
        // Release springs it back to 0 with no looper time passing.
        assertEquals(0, content.top)
        // a parent taking the drag over springs it back as well
        touch(scroll, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(scroll, MotionEvent.ACTION_MOVE, 50f, 150f)
        // CANCEL is what the view gets when a parent intercepts the drag.
        touch(scroll, MotionEvent.ACTION_CANCEL, 50f, 150f)
        assertEquals(0, content.top)
    }

    @Test
    fun audioSpectrumViewColoursThePlayedBars() {
        val spectrum = inflate(R.layout.example_audio_spectrum_view) as AudioSpectrumView
        val normal = activity.getColor(R.color.audio_normal_color)
        val active = activity.getColor(R.color.audio_active_color)
        val bitmap = render(spectrum, 200, 100)
        // The bar at x 0 counts as played and the one at x 4 does not at the start.
        assertEquals(listOf(active, normal), listOf(bitmap.getPixel(0, 50), bitmap.getPixel(4, 50)))
        spectrum.setCurrentProgress(50)
        // At progress 50 the bar at x 96 of 200 counts as played.
        assertEquals(active, render(spectrum, 200, 100).getPixel(96, 50))
    }

    @Test
    fun audioSpectrumViewStopsItsTimerWhenDetached() {
        val spectrum = AudioSpectrumView(activity)
        activity.setContentView(spectrum)
        activity.setContentView(View(activity))
        // A cancelled java.util.Timer rejects schedule with IllegalStateException, so the throw
        // shows that detaching cancelled the view's timer.
        assertThrows(IllegalStateException::class.java) {
            spectrum.timer.schedule(object : TimerTask() { override fun run() {} }, 0)
        }
    }

    @Test
    fun audioSpectrumViewGroupSetsTheStartByDraggingTheLeftHandle() {
        val root = inflate(R.layout.example_audio_spectrum_view_group)
        render(root, 400, 100)
        val group = (root as ViewGroup).getChildAt(0) as AudioSpectrumViewGroup
        var finished: Pair<Int, Int>? = null
        group.setOnDragProgressListener(object : AudioSpectrumViewGroup.DragProgressListener {
            override fun onDragFinished(startProgress: Int, endProgress: Int) {
                finished = startProgress to endProgress
            }

            override fun onProgressChanged(startProgress: Int, endProgress: Int) {}
            override fun onPlayingChanged(playing: Boolean) {}
        })
        // Down at x 20 lands on the left handle.
        touch(group, MotionEvent.ACTION_DOWN, 20f, 50f)
        touch(group, MotionEvent.ACTION_MOVE, 160f, 50f)
        touch(group, MotionEvent.ACTION_UP, 160f, 50f)
        // the 40 px handle's right edge at 200 is half way along the 320 px track
        assertEquals(50 to 100, finished)
        // The start time label follows the drag.
        assertEquals("00:05", group.startTimeStr)
        // Rendered again so the next drag starts from the updated layout.
        render(root, 400, 100)
        // dragged past the right handle, it stops at that handle, in a later layout too
        touch(group, MotionEvent.ACTION_DOWN, 20f, 50f)
        touch(group, MotionEvent.ACTION_MOVE, 390f, 50f)
        touch(group, MotionEvent.ACTION_UP, 390f, 50f)
        // requestLayout and a fresh render check that the clamped place holds through a new layout
        // pass; 360 is 40 px short of the 400 px width.
        group.requestLayout()
        render(root, 400, 100)
        assertEquals(360, group.leftIndicator.right)
    }

    @Test
    fun radarControlViewFillsEveryCellButTheFourCorners() {
        val radar = inflate(R.layout.example_radar_control_view) as RadarControlView
        // Rendered first so the matrix has a size to divide into cells.
        render(radar, 300, 300)
        radar.setRippleColor(Color.RED)
        val cells = radar.getTextView()
        // 500 keywords, far more than there are cells, so every free cell fills.
        repeat(500) { cells.addKeyword("k$it") }
        val places = (0 until cells.childCount).map { i ->
            (cells.getChildAt(i).layoutParams as FrameLayout.LayoutParams).let { it.leftMargin to it.topMargin }
        }
        // 50 px cells in a 300 px square make 6 by 6 = 36 places, less the 4 corners, which gives
        // 32.
        assertEquals(32, places.toSet().size)
        assertTrue(places.none { it in setOf(0 to 0, 250 to 0, 0 to 250, 250 to 250) })
        // Drawing again with every cell filled must not throw.
        render(radar, 300, 300)
    }

    @Test
    fun radarMatrixTextViewOfCornersOnlyTakesNoKeyword() {
        // one cell wide and two tall: both cells are corners
        val cells = RadarMatrixTextView(activity)
        // At 50 by 100 there is one column of two rows and no cell free.
        render(cells, 50, 100)
        cells.addKeyword("k")
        // With no free cell addKeyword adds no child and does not throw.
        assertEquals(0, cells.childCount)
    }
}
