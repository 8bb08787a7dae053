/*
 * Draws a horizontal row of round page-indicator dots, one per page, with one dot in the selected
 * color and the rest in the unselected color. setNum rebuilds the row and marks the first dot.
 * setSelected then moves the mark by recoloring only the old dot and the new dot. Each inner Dot
 * reads the container's dotWidth and dotRadius when it draws, so every dot shares those sizes.
 */
package com.dorrovo.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.parking.yobo.R;
import app.ui.adapter.Selectable;

public class DotView extends LinearLayoutCompat implements Selectable {
    /**
     * A single dot that keeps its own color and paints one anti-aliased circle with it.
     */
    public class Dot extends View {
        public int color;
        public Paint paint;

        public Dot(Context context,int index) {
            super(context);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
        }

        /**
         * Skips the redraw when the color is unchanged.
         */
        public void setColor(int color) {
            if (color == this.color) {
                return;
            }
            this.color = color;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            this.paint.setColor(this.color);
            // With the defaults (cell width 30, radius 6) the circle is centred at x 15 and y 6,
            // so it touches the top of the cell and sits centred across it.
            canvas.drawCircle((float) (DotView.this.dotWidth / 2), DotView.this.dotRadius, DotView.this.dotRadius, this.paint);
        }
    }

    /**
     * Both constructors replace this with a computed width.
     */
    public int dotWidth = LayoutParams.WRAP_CONTENT;
    public int dotSpan = 36;
    public float dotRadius = 6.0f;
    public int currentIndex = 0;
    public int total = 0;
    public int selectedColor = -13141010;
    public int unselectedColor = -3813669;

    public DotView(Context context) {
        super(context);
        // No attributes are read here, so the defaults give a cell width of 36 / 2 + 6 * 2 = 30.
        this.dotWidth = (int) (((float) (this.dotSpan / 2)) + (this.dotRadius * 2.0f));
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Radius and span replace their defaults only when set. Each color falls back to its
        // default when absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DotView, 0, 0);
        if (array != null) {
            if (array.hasValue(R.styleable.DotView_dot_radius)) {
                this.dotRadius = array.getDimension(R.styleable.DotView_dot_radius, this.dotRadius);
            }
            if (array.hasValue(R.styleable.DotView_dot_span)) {
                this.dotSpan = (int) array.getDimension(R.styleable.DotView_dot_span, (float) this.dotSpan);
            }
            this.selectedColor = array.getColor(R.styleable.DotView_dot_selected_color, this.selectedColor);
            this.unselectedColor = array.getColor(R.styleable.DotView_dot_unselected_color, this.unselectedColor);
            array.recycle();
        }
        // Each dot cell is half the span plus the dot's diameter wide.
        this.dotWidth = (int) (((float) (this.dotSpan / 2)) + (this.dotRadius * 2.0f));
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public int getTotal() {
        return this.total;
    }

    @Override
    public final void setNum(int num) {
        // A negative count leaves the current dots in place. Zero removes them all, after which
        // setSelected ignores every index.
        if (num < 0) {
            return;
        }
        this.total = num;
        this.currentIndex = 0;
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < num; i++) {
            Dot dot = new Dot(getContext(),i);
            dot.setColor(i == 0?this.selectedColor:unselectedColor);
            // The height is the radius truncated to int and then doubled, so a radius of 6 gives
            // 12. A weight of 1 shares any spare width equally among the dots.
            dot.setLayoutParams(new LinearLayoutCompat.LayoutParams(this.dotWidth, (int) this.dotRadius*2, 1.0f));
            addView(dot);
        }
    }

    @Override
    public final void setSelected(int index) {
        // Example: with currentIndex 0, setSelected(2) turns dot 0 to the unselected color, turns
        // dot 2 to the selected color and stores 2.
        if (index >= getChildCount() || index < 0 || this.currentIndex == index){
            return;
        }
        // The dot at currentIndex is recolored only if that child exists.
        if (this.currentIndex < getChildCount() && this.currentIndex >= 0) {
            Dot dot = (Dot) getChildAt(this.currentIndex);
            dot.setColor(this.unselectedColor);
        }
        Dot dot = (Dot) getChildAt(index);
        dot.setColor(this.selectedColor);
        this.currentIndex = index;
    }

    /**
     * Dots already shown keep the color they were given. The new value is used when setNum or
     * setSelected recolors dots later.
     */
    public void setSelectedColor(int selectedColor) {
        if (this.selectedColor != selectedColor) {
            this.selectedColor = selectedColor;
            invalidate();
        }
    }

    public void setUnSelectedColor(int unselectedColor) {
        if (this.unselectedColor != unselectedColor) {
            this.unselectedColor = unselectedColor;
            invalidate();
        }
    }
}
