/*
 * Serves as the base class for tab fragments. Subclasses supply the layout, `initView` and
 * `onViewDestroyed`, and can opt in to event-bus delivery and top status-bar padding. Event-bus
 * registration follows the view lifecycle: it is registered in `onViewCreated` and unregistered in
 * `onDestroyView`. Visibility-hint changes are forwarded to `onUserVisibleChanged` only after a
 * view has been created, and the status-bar padding is reapplied on every resume.
 */
package app.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.util.PermissionHelper
import app.util.ScreenUtils
import com.dorrovo.common.activity.BaseActivity
import org.greenrobot.eventbus.EventBus

abstract class BaseTabFragment : Fragment() {
    private var rootView: View? = null
    /**
     * Becomes true on the first `onViewCreated`, and nothing here sets it back. So only visibility
     * hints that arrive before the first view exists are withheld from `onUserVisibleChanged`.
     */
    private var viewCreated = false

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun useEventBus(): Boolean {
        return false
    }

    /**
     * Returning null, the default, turns status-bar padding off, because `onResume` checks this
     * before calling `applyStatusBarPadding`.
     */
    open fun getPaddingTarget(): View? {
        return null
    }

    /**
     * Sets the target's top padding to the status-bar height and zeroes its left, right and bottom
     * padding. If the height is zero or less, the target's padding is left unchanged. Calling it
     * before the fragment is attached throws, because of `requireActivity`.
     */
    fun applyStatusBarPadding() {
        getPaddingTarget()?.run {
            var height = ScreenUtils.getStatusBarHeight(requireActivity())
            val hostActivity = activity
            if (hostActivity is BaseActivity) {
                // Fall back to the immersive status bar height when none was found
                if (height <= 0 && hostActivity.isImmersion()) {
                    height = ScreenUtils.getStatusBarHeight(requireContext())
                }
            }

            if (height > 0) {
                setPadding(0, height, 0, 0)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot set to false, so the layout params come from the container
        // but the fragment framework adds the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        val parent = rootView?.parent
        if (rootView != null && parent is ViewGroup) {
            parent.removeView(rootView)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Register here and unregister in onDestroyView, so a view recreated from the back stack
        // registers again. Both call useEventBus, so it must return the same value both times or
        // the calls won't pair up.
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        // Set before `initView`, so a visibility hint delivered while the subclass initialises is
        // already forwarded.
        viewCreated = true
        initView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        // Runs after unregistering, so the subclass releases its view state once this fragment is
        // no longer an event-bus subscriber.
        onViewDestroyed()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A hint that arrives before the view exists updates only the framework's stored hint.
        // Subclasses must read that stored hint in `initView` if they need the starting state.
        if (viewCreated) {
            onUserVisibleChanged(isVisibleToUser)
        }
    }

    open fun onUserVisibleChanged(visible: Boolean) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // `setPadding` replaces the padding rather than adding to it, so reapplying it on each
        // resume does not make it grow.
        if (getPaddingTarget() != null) {
            applyStatusBarPadding()
        }
    }

    abstract fun initView(view: View)
    abstract fun onViewDestroyed()

    /**
     * Spreads the varargs into a new array and passes it on with the listener unchanged.
     * `PermissionHelper` decides how the listener is invoked.
     */
    fun requestPermissions(activity: Activity, listener: (permissions: List<String>?) -> Unit, vararg permissions: String) {
        PermissionHelper.requestPermissions(
            activity,
            listener,
            arrayOf(*permissions)
        )
    }
}
