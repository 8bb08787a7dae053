/*
 * Keeps display size and density in the object once initMetrics has run, and converts dp to pixels
 * and reads status bar and cutout heights. Until initMetrics is given a context, density is 0 and
 * dpToPx returns 0 for every input.
 */
package app.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import android.app.Activity
import android.os.Build
import app.R
import app.log.Logger

object ScreenUtils {
    var screenWidth = 0
    var screenHeight = 0
    private var density = 0f


    fun dpToPx(value: Float): Int {
        // Adding 0.5 before truncating rounds to nearest for positive values; e.g. 7dp at density
        // 1.5 is 10.5, plus 0.5 gives 11.
        return (value * density + 0.5f).toInt()
    }

    fun getStatusBarHeight(context: Context): Int {
        var statusBarHeight = 0
        try {
            // Reads the status bar dimension id by reflection on the platform's internal R class;
            // if any step throws, 24dp converted with the current density is used instead.
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val dimens = clazz.newInstance()
            val height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(dimens).toString())
            statusBarHeight = context.resources.getDimensionPixelSize(height)
        } catch (e: Exception) {
            Logger.logError("get status bar height fail")
            e.printStackTrace()
            statusBarHeight = dpToPx(24f)//通常是24dp
        }

        return statusBarHeight
    }

    /**
     * The height of a display cutout at the top of the window, 0 without one.
     */
    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0
        }
        return activity.window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
    }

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
        // This density is what dpToPx and the fallback in getStatusBarHeight multiply by.
        density = metrics.density

        var toolbarHeightResId = R.dimen.base_toolbar_height
        context.resources.getDimensionPixelOffset(toolbarHeightResId)
        var statusBarHeightResId = R.dimen.status_bar_height
        context.resources.getDimensionPixelOffset(statusBarHeightResId)

    }
}
