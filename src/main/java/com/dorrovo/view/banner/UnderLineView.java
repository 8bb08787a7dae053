/*
 * Shows one flat colored bar per page in a horizontal row, with the bars equal in width and
 * separated by fixed gaps, and the current page's bar in the selected color. setNum rebuilds the
 * bars and marks the first one. setSelected recolors only the previous bar and the new bar,
 * following the same Selectable contract as DotView.
 */
package com.dorrovo.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.parking.yobo.R;
import app.util.ScreenUtils;
import app.ui.adapter.Selectable;

public class UnderLineView extends LinearLayoutCompat implements Selectable {
    public int currentIndex = 0;
    public int selectedColor = -13141010;
    public int total = 0;
    public int unselectedColor = -3813669;

    public UnderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Both colors keep their defaults when the attributes are unset.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator, 0, 0);
        if (array != null) {
            this.selectedColor = array.getColor(R.styleable.UnderlinePageIndicator_selectedColor, this.selectedColor);
            this.unselectedColor = array.getColor(R.styleable.UnderlinePageIndicator_unselectedColor, this.unselectedColor);
            array.recycle();
        }
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public int getTotal() {
        return this.total;
    }

    @Override
    public void setNum(int num) {
        // A negative count keeps the current bars. Zero clears them, after which setSelected
        // ignores every index.
        if (num < 0) {
            return;
        }
        this.total = num;
        this.currentIndex = 0;
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < num; i++) {
            View view = new View(getContext());
            view.setBackgroundColor(i == 0 ? this.selectedColor : this.unselectedColor);
            // A width of 0 with weight 1 gives every bar an equal share, and the bars fill the
            // height.
            MarginLayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            // Only bars before the last get a 6 dp right margin. With 3 bars, bars 0 and 1 get it
            // and bar 2 does not, so gaps appear only between bars.
            if (i != num - 1) {
                lp.setMargins(0, 0, ScreenUtils.INSTANCE.dpToPx(6.0f), 0);
            }
            view.setLayoutParams(lp);
            addView(view);
        }
    }

    @Override
    public void setSelected(int index) {
        // Example: on 4 bars with bar 1 current, setSelected(3) turns bar 1 to the unselected
        // color, turns bar 3 to the selected color and stores 3. An index of 4, or one equal to
        // the current index, is ignored.
        if (index >= getChildCount() || index < 0 || this.currentIndex == index) {
            return;
        }
        // The bar at currentIndex is recolored only if that bar exists.
        if (this.currentIndex < getChildCount() && this.currentIndex >= 0) {
            getChildAt(this.currentIndex).setBackgroundColor(this.unselectedColor);
        }
        getChildAt(index).setBackgroundColor(this.selectedColor);
        this.currentIndex = index;
    }
}
