/*
 * Base activity that handles window decoration, the content layout, EventBus registration and
 * permission callbacks for its subclasses. onCreate can make the status bar transparent, then sets
 * the layout from getLayoutId, pushes the activity to AppManager, registers with EventBus when
 * hasEvent is true, and finally calls initViews. The immersive field is set by
 * setStatusBarTextColor and read by applyNotchPadding, which onResume runs whenever
 * notchPaddingView returns a view. onDestroy reverses onCreate by calling
 * AppManager.finishActivity and unregistering from EventBus.
 */
package com.dorrovo.common.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorrovo.common.utils.AppManager
import app.util.PermissionHelper
import app.util.ScreenUtils
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Only this class ever sets it, through setStatusBarTextColor, and only to true.
     * applyNotchPadding reads it through isImmersion to decide whether to add a status-bar height
     * when the device has no notch.
     */
    private var immersive = false

    open fun isImmersion(): Boolean {
        return immersive
    }

    open fun setImmersion(value: Boolean) {
        immersive = value
    }

    open fun transparentStatusBar() {
        // The assignment replaces every earlier system UI flag, so flags set before, such as the
        // light status bar, are lost. Content is laid out behind both bars while the bars stay
        // visible.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
            //虚拟导航键是否透明
            window.navigationBarColor = Color.TRANSPARENT
        }

        supportActionBar?.hide()
    }


    open fun fullScreen()
    {
        // Unlike transparentStatusBar, this also hides the status and navigation bars.
        // IMMERSIVE_STICKY lets a swipe show them for a moment without clearing these flags.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
            //虚拟导航键是否透明
            window.navigationBarColor = Color.TRANSPARENT
        }

        supportActionBar?.hide()

    }

    /*
     * 设置页面状态栏字体和图标颜色；dark,true为黑色，false为白色
     */
    fun setStatusBarTextColor(dark: Boolean, color : Int=Color.TRANSPARENT, immersion : Boolean=true) {

        // Below API M the method does nothing. When immersion is false, the immersive field keeps
        // its old value. Each branch overwrites the whole flag set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dark) {
               if(immersion){
                   setImmersion(true)
                   window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                           View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
               }
                else
               {
                   window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
               }
            }
            else {
                if(immersion){
                    setImmersion(true)
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
                else{
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = color
                window.navigationBarColor = color
            }
        }

    }

    open fun notchPaddingView(): View? {
        return null
    }

    fun applyNotchPadding() {
        val content = notchPaddingView()

        if (content != null) {
            var statusBarHeight = ScreenUtils.getNotchHeight(this)
            // Example: if the notch height is 0, the activity is immersive and the status bar is
            // 72 px, the top padding becomes 72. If the activity is not immersive and there is no
            // notch, the padding is left alone.
            if (statusBarHeight <= 0 && isImmersion()) {
                // 如果沉浸式,一定要加上高度
                statusBarHeight = ScreenUtils.getStatusBarHeight(this)
            }

            // Only the top padding is changed, and only when it differs, so repeated onResume
            // calls do no extra work.
            if (statusBarHeight > 0 && content.paddingTop != statusBarHeight) {
                content.setPadding(content.paddingLeft, statusBarHeight, content.paddingRight, content.paddingBottom)
            }


        }

    }


    abstract fun getLayoutId():Int
    abstract fun initViews()



	 override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(hasTransparentStatus())
            transparentStatusBar()

        setContentView(getLayoutId())

        AppManager.pushActivity(this)

        // hasEvent must return the same value here and in onDestroy, so that each register is
        // matched by exactly one unregister.
        if (hasEvent())
            EventBus.getDefault().register(this)


        // This runs last, after the layout is set and the activity is registered, so subclasses
        // can look up their views and receive events from this point on.
        initViews()

    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    open fun hasTransparentStatus(): Boolean {
        return false
    }

	 override fun onDestroy() {
        super.onDestroy()
        AppManager.finishActivity(this)
        if (hasEvent())
            EventBus.getDefault().unregister(this)
    }


    override fun onResume() {
        super.onResume()

        if (notchPaddingView() != null) {
            applyNotchPadding()
        }
    }
    open fun hasEvent(): Boolean {
        return false
    }
    /**
     * The vararg names are spread into an array for PermissionHelper. The system's answer reaches
     * PermissionHelper through onRequestPermissionsResult above.
     */
    fun onRuntimePermissionRequest(exec: (List<String>) -> Unit,   vararg permissions: String)
    {
        PermissionHelper.requestPermissions(this, exec, arrayOf(*permissions))
    }


}
