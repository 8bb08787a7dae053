package com.dorrovo.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view with rings that spread from its centre and fade out behind the text. The mode is the
 * paint style of the rings: FILL draws discs, STROKE draws circles. Without startRipple the rings
 * stand still at even steps.
 */
class RippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        private const val RING_COUNT = 3

        /**
         * The default ring style.
         */
        fun mode(): Paint.Style = Paint.Style.FILL
    }

    private val ripplePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = mode() }
    private var rippleColor = Color.WHITE
    /**
     * 0 to 1: how far the first ring has spread.
     */
    private var fraction = 0f
    private var animator: ValueAnimator? = null

    fun setMode(mode: Paint.Style) {
        ripplePaint.style = mode
        invalidate()
    }

    fun setRippleColor(color: Int) {
        rippleColor = color
        invalidate()
    }

    fun startRipple() {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        val maxRadius = Math.min(width, height) / 2f
        for (i in 0 until RING_COUNT) {
            // Each ring trails the one before by a third of the cycle and fades as it grows.
            val f = (fraction + i.toFloat() / RING_COUNT) % 1f
            ripplePaint.color = rippleColor
            ripplePaint.alpha = (Color.alpha(rippleColor) * (1 - f)).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * f, ripplePaint)
        }
        super.onDraw(canvas)
    }
}
