package app.ui.theme

import app.base.BaseTabFragment
import com.dorrovo.common.activity.BaseActivity
import com.parking.yobo.base.YoboLoadingFragment

fun BaseActivity.dismissLoadingDialog() {
    // Lookup and add both use the string "yobo", so show and dismiss must keep the same value.
    val loadingFragment = supportFragmentManager.findFragmentByTag("yobo")
    if (loadingFragment != null) {
        supportFragmentManager.beginTransaction().remove(loadingFragment).commit()
    }
}

/**
 * An existing dialog is reused, so text and cancelable only take effect when no dialog is
 * present yet.
 */
fun BaseActivity.showLoadingDialog(text: String = "loading...", cancelable: Boolean = true) {
    // Anything other than a YoboLoadingFragment stored under "yobo" makes this cast throw
    // ClassCastException.
    val loadingFragment = supportFragmentManager.findFragmentByTag("yobo") as YoboLoadingFragment?
        ?: YoboLoadingFragment.newInstance(text, cancelable)
    // Skipping a fragment that is already added keeps repeated calls from adding it twice.
    if (!loadingFragment.isAdded) {
        supportFragmentManager.beginTransaction().add(loadingFragment, "yobo").commit()
    }
}

fun BaseTabFragment.dismissLoadingDialog() {
    // requireActivity throws IllegalStateException when the fragment is not attached.
    val loadingFragment = requireActivity().supportFragmentManager.findFragmentByTag("yobo")
    if (loadingFragment != null) {
        requireActivity().supportFragmentManager.beginTransaction().remove(loadingFragment).commit()
    }
}

/**
 * Unlike the activity overload, this creates and adds a new dialog on every call, without
 * looking for an existing one.
 */
fun BaseTabFragment.showLoadingDialog(text: String = "loading...", cancelable: Boolean = true) {
    requireActivity().supportFragmentManager.beginTransaction()
        .add(YoboLoadingFragment.newInstance(text, cancelable), "yobo").commit()
}
