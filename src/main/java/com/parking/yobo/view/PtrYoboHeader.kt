/*
 * Implements a pull-to-refresh header that spins an image while the frame is loading.
 * PtrFrameLayout drives it through the PtrUIHandler callbacks. Position changes start the rotation
 * once per refresh, and reset stops it. The isRotating flag links the two so the animation is
 * neither restarted nor cleared needlessly. The other callbacks only log or do nothing.
 */
package com.parking.yobo.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.parking.yobo.R
import app.log.Logger
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrUIHandler
import `in`.srain.cube.views.ptr.indicator.PtrIndicator

class PtrYoboHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PtrUIHandler {
    /**
     * Turns around the image's center once every 500 ms and repeats indefinitely; it is built on
     * first use and reused for every refresh.
     */
    private val rotateAnimation: RotateAnimation by lazy {
        RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            interpolator = LinearInterpolator()
            duration = 500
            fillAfter = true
            repeatCount = Animation.INFINITE
        }
    }

    private var loadingImage: ImageView? = null

    /**
     * True from the moment the spin starts until onUIReset clears it.
     */
    private var isRotating = false

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.ptr_yobo_header, this)
        loadingImage = view.findViewById(R.id.iv_ptr_loading)
    }

    override fun onUIPositionChange(frame: PtrFrameLayout?, isUnderTouch: Boolean, status: Byte, ptrIndicator: PtrIndicator?) {
        Logger.log(" onUIPositionChange $isUnderTouch $status")
        // Starts spinning only while loading with the finger lifted. isRotating stops repeated
        // position callbacks from restarting the animation.
        if (status == PtrFrameLayout.PTR_STATUS_LOADING && !isUnderTouch) {
            loadingImage?.let {
                if (!isRotating) {
                    isRotating = true
                    
                    // Clearing first removes any animation still attached before the shared
                    // rotation is started again.
                    it.clearAnimation()
                    it.startAnimation(rotateAnimation)
                }
            }
        }
    }

    override fun onUIRefreshPrepare(frame: PtrFrameLayout?) {
        Logger.log("onUIRefreshPrepare")

    }

    override fun onUIRefreshComplete(frame: PtrFrameLayout?) {
    }

    override fun onUIRefreshBegin(frame: PtrFrameLayout?) {
        Logger.log("onUIRefreshBegin")
    }

    override fun onUIReset(frame: PtrFrameLayout?) {
        Logger.log("onUIReset")
        // Resetting the flag lets the next loading phase start the spin again.
        if (isRotating) {
            isRotating = false
            loadingImage?.let {
                it.clearAnimation()
            }
        }
    }
}
