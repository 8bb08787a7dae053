/*
 * Stacks a RadarScanView on top of a RadarMatrixTextView. Both children are created lazily and
 * added in the constructor. Changing the ripple color rebuilds the whole text grid, because cells
 * only read the color when they are created.
 */
package com.dorrovo.view.radar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class RadarControlView : FrameLayout {
    private val randomTextView: RadarMatrixTextView by lazy { RadarMatrixTextView(context) }
    private val radarScanView: RadarScanView by lazy { RadarScanView(context) }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * FrameLayout draws later children above earlier ones, so this order keeps the scan view over
     * the text grid.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        addView(randomTextView)
        addView(radarScanView)
    }

    fun getScanView() = radarScanView
    fun setRippleColor(color: Int) {
        randomTextView.rippleColor = color
        // Before the first measure pass cellCount is still 0, so this refill adds no cells.
        randomTextView.fillCells()
    }

    fun getTextView(): RadarMatrixTextView = randomTextView
}
