/*
 * Measures itself and divides its area into a grid of 50dp cells. It then places RippleView text
 * cells at random cells that are not corners, positioning each one with layout margins. onMeasure
 * sets the row, column and cell counts and the corner indices. fillCells and addKeyword depend on
 * those values, so cells only appear after measurement. keywordMap records which cell holds which
 * keyword, which blocks duplicate keywords and keeps a cell from being used twice. Clicks on any
 * cell go to the single listener set through setOnRippleViewClickListener.
 */
package com.dorrovo.view.radar

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dorrovo.view.RippleView
import java.util.Random

class RadarMatrixTextView : FrameLayout {
    private var cellCount = 0
    private var cellWidth = 0
    private var cellHeight = 0
    /**
     * rowCount and columnCount are 0 until onMeasure runs.
     */
    var rowCount = 0
    var columnCount = 0
    private var measuredWidth = 0
    private var measuredHeight = 0
    private val textSize = 8
    /**
     * Maps a cell index to the keyword shown in that cell.
     */
    private val keywordMap = mutableMapOf<Int, String>()
    private var rippleMode = RippleView.mode()

    //文字颜色
    private val textColor = Color.parseColor("#ffffff")
    //阴影颜色
    private val shadowColor = Color.parseColor("#999999")
    //背景波浪扩散颜色
    var rippleColor = Color.parseColor("#ff0000")
    //忽略取值的 index 4 个角
    val ignoreIndexArray = arrayListOf<Int>()

    /**
     * While this is null, cell clicks do nothing.
     */
    private var rippleClickListener:((View)->Unit?)? = null
    private val random by lazy {  Random()}

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    fun setOnRippleViewClickListener(listener:(view: View)->Unit) {
        rippleClickListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        var parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        // The UNSPECIFIED mode falls back to 200dp.
        measuredWidth = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.EXACTLY -> parentWidth
            MeasureSpec.AT_MOST -> parentWidth - (paddingLeft + paddingRight)
            else -> dpToPx(200f)
        }
        measuredHeight = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> parentHeight
            MeasureSpec.AT_MOST -> parentHeight - (paddingTop + paddingBottom)
            else -> dpToPx(200f)
        }
        setMeasuredDimension(measuredWidth, measuredHeight)

        //小格子宽和高
        cellHeight = dpToPx(50f)
        cellWidth = dpToPx(50f)
        // Integer division drops partial cells. At density 2, cells are 100px, so 650x450px gives
        // columnCount 6, rowCount 4, cellCount 24.
        rowCount = measuredHeight / cellHeight
        columnCount = measuredWidth / cellWidth
        cellCount = columnCount * rowCount

        // The corner indices are rebuilt on every measure. In a single-row or single-column grid
        // some of them coincide, which is why addKeyword counts them with distinct().
        with(ignoreIndexArray) {
            clear()
            add(0)
            add(columnCount-1)
            add(columnCount * (rowCount-1))
            add(columnCount * rowCount-1)
        }
    }

    /**
     * 获取不包含 4 个角的随机数Id
     */
    private fun getExcludeIgnoreRandom() :Int {
        // Draws again until it gets a non-corner index. addKeyword's size check prevents calls
        // when every cell is a corner. For a 1x1 grid the limit is 1 minus 1 distinct corner,
        // which is 0.
        val result = random.nextInt(cellCount)
        return if( ignoreIndexArray.contains(result) )
            getExcludeIgnoreRandom()
        else
            result
    }

    fun dpToPx(dp: Float) :Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel. For example, 50dp at density 1.5 is 75.5, which
        // becomes 75.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * 填充满关键字
     */
    fun fillCells() {
        // Both views and map are cleared so the refill starts from an empty grid.
        removeAllViews()
        keywordMap.clear()
        (0..(cellCount-1)).forEach {
            addKeyword(it.toString())
        }
    }

    private fun addCell(cellId: Int, text: String) {
        val rippleView = RippleView(context).apply {
            setMode(rippleMode)
            setOnClickListener {
                rippleClickListener?.invoke(it)
            }

            setText(text)
            setTextColor(this@RadarMatrixTextView.textColor)
            setRippleColor(this@RadarMatrixTextView.rippleColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, this@RadarMatrixTextView.textSize.toFloat())
            setShadowLayer(1f, 1f, 1f, this@RadarMatrixTextView.shadowColor)
            gravity = Gravity.CENTER
            // Each cell starts its ripple as soon as it is created.
            startRipple()
        }

        // The layout size is one cell, and the margins set the cell's absolute position inside the
        // frame.
        FrameLayout.LayoutParams(cellWidth, cellHeight).apply {
            // With columnCount 6, cellId 7 sits at column 1, row 1.
            leftMargin = cellId % columnCount * cellWidth
            topMargin = cellId / columnCount * cellHeight
            addView(rippleView, this)
        }
    }

    fun addKeyword(keyword: String) {
        // Duplicate keywords and adds once every cell but the corners is taken are ignored.
        if (keywordMap.size < cellCount - ignoreIndexArray.distinct().size && !keywordMap.containsValue(keyword)) {
            val cellId = getExcludeIgnoreRandom()
            // If the random cell is already taken, the keyword is dropped rather than retried.
            if (TextUtils.isEmpty(keywordMap[cellId])) {
                keywordMap[cellId] = keyword
                addCell(cellId, keyword)
            }
        }
    }
}
