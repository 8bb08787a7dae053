/*
 * Checks BatteryProgressView, BatteryChargeProgressView, BezierWaveView and DoubleWaveView under
 * Robolectric's native graphics, so drawing produces real pixels read back from a bitmap. render
 * measures exactly, lays out and draws into an ARGB bitmap; attached shows a view in the activity
 * and then replaces it, running its attach and detach paths; idle advances the paused main looper
 * clock so frames and animators step. Animator tests read the animator fields directly to see
 * whether they are started, paused or running after each step.
 */
package com.dorrovo.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import com.parking.yobo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The battery, Bezier and double wave views: their sizes, colours and animators. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgressViewsTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Inflated with no parent, so the root's layout_ attributes are not turned into layout params.
     */
    private fun inflate(layout: Int): View = LayoutInflater.from(activity).inflate(layout, null)

    private fun render(view: View, w: Int, h: Int): Bitmap {
        // EXACTLY specs pin the size, whatever the view's own onMeasure would prefer.
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        view.layout(0, 0, w, h)
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /**
     * idleFor moves the looper clock forward and runs every frame and animator step due within
     * that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Shows the view in the activity, runs [whileShown], then takes it out again. */
    private fun <T : View> attached(view: T, whileShown: (T) -> Unit): T {
        activity.setContentView(view)
        whileShown(view)
        // Swapping in an empty FrameLayout detaches the view.
        activity.setContentView(FrameLayout(activity))
        return view
    }

    /**
     * Counts as water any pixel clearly green and barely red, so shaded wave edges still match.
     */
    private fun isWater(pixel: Int) = Color.green(pixel) > 200 && Color.red(pixel) < 50

    @Test
    fun viewsMeasuredWithAnUnspecifiedHeightTakeTheirFallbackHeight() {
        val views = listOf(inflate(R.layout.example_battery_progress_view), inflate(R.layout.example_battery_charge_progress_view),
            BezierWaveView(activity))
        // The UNSPECIFIED height leaves each view to pick its own.
        views.forEach { it.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED) }
        // a quarter of the width for the battery, half of it for the others
        assertEquals(listOf(100, 200, 200), views.map { it.measuredHeight })
    }

    @Test
    fun batteryProgressViewTakesNewColours() {
        val battery = inflate(R.layout.example_battery_progress_view) as BatteryProgressView
        battery.setPlugged(1)
        battery.setBatteryColor(Color.BLUE)
        battery.setBatteryLineColor(Color.BLACK)
        battery.setBatteryRemainingColor(Color.YELLOW)
        val bitmap = render(battery, 200, 100)
        // The battery colour fills a slot at x 20, the line colour is the outline's top edge at y
        // 2, and the remaining colour fills the empty slot at x 60.
        assertEquals(listOf(Color.BLUE, Color.BLACK, Color.YELLOW),
            listOf(bitmap.getPixel(20, 45), bitmap.getPixel(100, 2), bitmap.getPixel(60, 45)))
    }

    @Test
    fun batteryProgressViewBlinksOnlyBelowFullPowerAndWhileShown() {
        val battery = inflate(R.layout.example_battery_progress_view) as BatteryProgressView
        battery.setPower(50)
        battery.setPower(100)
        // Going to 50 and back to 100 while not shown leaves the animator unstarted, since nothing
        // blinks at full power.
        assertFalse(battery.animator.isStarted)
        // Setting 50 while shown starts the blink, and taking the view out pauses it rather than
        // ending it.
        attached(battery) { it.setPower(50) }
        assertTrue(battery.animator.isPaused)
        activity.setContentView(battery)
        // Showing it again resumes the blink.
        assertFalse(battery.animator.isPaused)
    }

    @Test
    fun batteryChargeProgressViewTakesNewColoursAndCentresItsLabels() {
        val charge = inflate(R.layout.example_battery_charge_progress_view) as BatteryChargeProgressView
        charge.setActiveColor(Color.BLACK)
        charge.setLineColor(Color.YELLOW)
        charge.setBackgroundColor(Color.CYAN)
        // One four-letter label, wide enough for its centre to be measured.
        charge.setTextArrays(arrayOf("MMMM"))
        val bitmap = render(charge, 600, 200)
        assertEquals(listOf(Color.BLACK, Color.CYAN, Color.YELLOW),
            listOf(bitmap.getPixel(25, 100), bitmap.getPixel(110, 100), bitmap.getPixel(150, 100)))
        // the first circle is centred at x 75; its label is drawn below y 155
        val columns = (0 until 150).filter { x -> (156 until 200).any { y -> Color.alpha(bitmap.getPixel(x, y)) > 0 } }
        assertEquals(75f, (columns.first() + columns.last()) / 2f, 2f)
    }

    @Test
    fun batteryChargeProgressViewStopsTurningWhenTakenOut() {
        // Shown and taken out at once, so the arc has stopped before the clock moves.
        val charge = attached(inflate(R.layout.example_battery_charge_progress_view) as BatteryChargeProgressView) {}
        val angle = charge.arcAngle
        // 300 ms would turn a running arc, so an unchanged arcAngle shows it stopped.
        idle(300)
        assertEquals(angle, charge.arcAngle)
    }

    /** Instrumented, the view reads the test clock, on which frames come 15 ms apart as on a 66 Hz display. */
    @Test
    @Config(instrumentedPackages = ["com.dorrovo.view.BezierWaveView"])
    fun bezierWaveViewRedrawsItsWavesAcrossItsLastMeasuredWidth() {
        // Counts invalidate calls rather than drawing frames.
        var redraws = 0
        val wave = object : BezierWaveView(activity) {
            override fun invalidate() {
                redraws++
            }
        }
        render(wave, 100, 100)
        // Drawn at 100 then at 400 px, so the waves must follow the width measured last.
        render(wave, 400, 400)
        redraws = 0
        // 1900 ms is about 126 frames of 15 ms; more than 20 redraws and a shift past 300 px,
        // beyond a 100 px width, show the waves keep moving across the 400 px one.
        idle(1900)
        assertTrue(redraws > 20)
        assertTrue(wave.waveShift > 300)
    }

    @Test
    fun bezierWaveViewPausesItsWavesWhileTakenOut() {
        val wave = attached(BezierWaveView(activity)) { render(it, 200, 200) }
        // Taken out, both wave animators are paused, not ended.
        assertTrue(wave.riseAnimator.isPaused && wave.fallAnimator.isPaused)
        activity.setContentView(wave)
        assertFalse(wave.riseAnimator.isPaused || wave.fallAnimator.isPaused)
    }

    @Test
    fun doubleWaveViewBuiltWithAStyleAttributeDrawsItsWaves() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dw_circle, "false")
            .addAttribute(R.attr.dw_wave_color, "#FF00FF00").build()
        // The three-argument constructor with a zero style attribute still reads the attribute
        // set, so the wave is green near the bottom.
        assertTrue(isWater(render(DoubleWaveView(activity, attrs, 0), 200, 200).getPixel(100, 190)))
    }

    @Test
    fun doubleWaveViewSetsItsBaseLineByPercentOfAnyHeight() {
        // 40 % plus 10 of 199 px puts the base line at y 100, the wave's body from about y 150
        assertTrue(isWater(render(inflate(R.layout.example_double_wave_view), 200, 199).getPixel(100, 165)))
    }

    @Test
    fun doubleWaveViewStopsItsWavesWhenTakenOut() {
        val wave = attached(inflate(R.layout.example_double_wave_view) as DoubleWaveView) { render(it, 200, 200) }
        // Stopped, not merely paused: neither animator is running after the view is taken out.
        assertFalse(wave.forwardAnimator.isRunning || wave.reverseAnimator.isRunning)
    }
}
