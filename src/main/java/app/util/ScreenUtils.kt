package app.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import app.R

object ScreenUtils {
    var screenWidth = 0
    var screenHeight = 0
    private var density = 0f


    /**
     * Rounds to the nearest pixel, e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28. Gives 0 until
     * initMetrics has set density.
     */
    fun dpToPx(value: Float): Int {
        return (value * density + 0.5f).toInt()
    }

    fun getStatusBarHeight(context: Context): Int {
        var statusBarHeight = 0
        try {
            // Reads the platform's internal dimen id by reflection. Any failure falls back to
            // 24dp.
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val `object` = clazz.newInstance()
            val height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(`object`).toString())
            statusBarHeight = context.resources.getDimensionPixelSize(height)
        } catch (e: Exception) {
            Logger.e("get status bar height fail")
            e.printStackTrace()
            statusBarHeight = dpToPx(24f)//通常是24dp
        }

        return statusBarHeight
    }

    /**
     * A null context keeps the previous values, which are zero before the first call.
     */
    fun initMetrics(context: Context?) {
        if (context == null) {
            return
        }
        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var display = wm.defaultDisplay
        display.getMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        density = metrics.density

        var toolbarHeightResId = R.dimen.base_toolbar_height
        context.resources.getDimensionPixelOffset(toolbarHeightResId)
        var statusBarHeightResId = R.dimen.status_bar_height
        context.resources.getDimensionPixelOffset(statusBarHeightResId)

    }
}
