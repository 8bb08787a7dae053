package app.ui.theme

import android.view.View
import com.dorrovo.common.activity.BaseActivity
import com.dorrovo.common.activity.BaseDesignActivity
import com.parking.yobo.R

/**
 * Colors the status bar and, if view is non-null, paints that view the same color.
 */
fun BaseActivity.applyIosTheme(view: View? = null, tintColor: Int = resources.getColor(R.color.status_bar_ios_color)) {
    setStatusBarTextColor(true, tintColor, false)
    view?.setBackgroundColor(tintColor)
}

fun BaseDesignActivity.applyIosTheme(tintColor: Int = resources.getColor(R.color.status_bar_ios_color)) {
    setStatusBarTextColor(true, tintColor, false)
    // Without a root view, only the status bar is colored.
    getRootView()?.setBackgroundColor(tintColor)
}
