/*
 * Combines a ViewPager and a Selectable page indicator with an AutoPlayer that moves the pager on
 * a timer. Both children are found by the resource ids given in XML attributes. onFinishInflate
 * looks up the two children, hooks a page listener and builds the player, so setAdapter,
 * startAutoPlay, setManualScroll and setTimeInterval depend on inflation having finished. Each
 * page selection updates the adapter's position and the indicator, notifies the player, and then
 * reaches the optional external listener.
 */
package com.dorrovo.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorrovo.view.banner.mix.AutoPlayer;

import com.parking.yobo.R;
import app.ui.adapter.LayoutPagerAdapter;
import app.ui.adapter.Selectable;

public class SliderBanner extends RelativeLayout {
    public int pagerId;
    public int indicatorId;
    /**
     * Milliseconds. An XML value replaces the 10000 default, and the value reaches the player only
     * in onFinishInflate, so later changes go through setTimeInterval.
     */
    public int timeInterval = 10000;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener pageListener;
    public AutoPlayer autoPlayer;
    public Selectable indicator;
    public LayoutPagerAdapter adapter;

    /**
     * When false, dispatchTouchEvent drops move events, so the pager cannot be swiped by hand.
     */
    public boolean manualScroll = true;
    /**
     * Gives the AutoPlayer access to the pager. The total comes from the adapter's getRealCount,
     * not from the pager's item count. Previous and next step one item from the current one with a
     * smooth scroll.
     */
    public AutoPlayer.PlayCallback playerCallback= new AutoPlayer.PlayCallback() {
        @Override
        public int getTotal() {
            return SliderBanner.this.adapter.getRealCount();
        }

        @Override
        public void playTo(int position) {
            SliderBanner.this.pager.setCurrentItem(position, true);
        }

        @Override
        public int getCurrentItem() {
            return SliderBanner.this.pager.getCurrentItem();
        }

        @Override
        public void playPrevious() {
            SliderBanner.this.pager.setCurrentItem(SliderBanner.this.pager.getCurrentItem() - 1, true);
        }

        @Override
        public void playNext() {
            SliderBanner.this.pager.setCurrentItem(SliderBanner.this.pager.getCurrentItem() + 1, true);
        }
    };

    public SliderBanner(Context context) {
        this(context, null);
    }

    public SliderBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SliderBanner, 0, 0);
        if (array != null) {
            if (array.hasValue(R.styleable.SliderBanner_slider_banner_pager)) {
                this.pagerId = array.getResourceId(R.styleable.SliderBanner_slider_banner_pager, 0);
            }
            if (array.hasValue(R.styleable.SliderBanner_slider_banner_indicator)) {
                this.indicatorId = array.getResourceId(R.styleable.SliderBanner_slider_banner_indicator, 0);
            }
            this.timeInterval = array.getInt(R.styleable.SliderBanner_slider_banner_time_interval, this.timeInterval);
            array.recycle();
        }
    }

    /**
     * Also turns manual swiping back on after playback starts.
     */
    public void startAutoPlay() {
        this.autoPlayer.play();
        this.manualScroll = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pressing down pauses the player; lifting the finger, or a parent taking the gesture over,
        // resumes it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.autoPlayer != null) {
                    this.autoPlayer.pause();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.autoPlayer != null) {
                    this.autoPlayer.resume();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning false keeps the move from reaching the pager, which blocks swiping.
                if (!this.manualScroll) {
                    return false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.autoPlayer.stop();
    }

    @Override
    public void onFinishInflate() {
        this.pager = (ViewPager) findViewById(this.pagerId);
        this.indicator = (Selectable) findViewById(this.indicatorId);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // adapter is used here whenever an indicator exists, so in that case setAdapter
                // must be called before the first page selection.
                if (indicator != null) {
                    adapter.setCurrentPosition(position);
                    indicator.setSelected(position);
                }
                // The player is notified on every selection, whether it came from a swipe or from
                // the player's own moves.
                autoPlayer.notifyPageSelected();
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }
        });
        // Built after the listener is hooked and before super.onFinishInflate, using the
        // timeInterval read in the constructor.
        this.autoPlayer = new AutoPlayer(this.playerCallback);
        this.autoPlayer.setPlayRecycleMode(AutoPlayer.PlayRecycleMode.play_back);
        this.autoPlayer.setTimeInterval(this.timeInterval);
        super.onFinishInflate();
    }

    public void setAdapter(LayoutPagerAdapter adapter) {
        this.adapter = adapter;
        this.pager.setAdapter(adapter);
    }

    public void setDotNum(int num) {
        if (indicator != null) {
            indicator.setNum(num);
        }
    }

    public void setManualScroll(boolean manualScroll) {
        this.manualScroll = manualScroll;
        // The player is stopped for either value. startAutoPlay restarts it and also sets
        // manualScroll back to true.
        this.autoPlayer.stop();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        // Only one external listener is held. Each call replaces it, and null removes it.
        this.pageListener = pageListener;
    }

    public void setTimeInterval(int ms) {
        // Goes straight to the player and leaves the timeInterval field unchanged.
        this.autoPlayer.setTimeInterval(ms);
    }
}
