/*
 * A ViewPager whose swipe paging can be switched off through enableScroll, which starts false, so
 * swiping stays off until setEnableScroll(true) is called.
 */
package com.parking.yobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class NoScrollViewPager extends ViewPager {
    public boolean enableScroll;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        this(context, null);
    }

    public final boolean getEnableScroll() {
        return this.enableScroll;
    }

    public final void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, the pager never intercepts and the superclass is not called, so
        // child views keep every touch.
        return enableScroll && super.onInterceptTouchEvent(ev);
    }

    /**
     * While disabled, touches that no child took do not page either.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScroll && super.onTouchEvent(ev);
    }

}
