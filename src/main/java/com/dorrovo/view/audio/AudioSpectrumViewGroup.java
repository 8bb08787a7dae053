/*
 * Wraps an AudioSpectrumView between two draggable handle panels that trim the range to play, and
 * reports the selection through DragProgressListener. onMeasure sizes the waveform to the group's
 * width minus two handle widths and onLayout places it between the handles, whose outer edges stay
 * at the group's sides while their inner edges follow leftBound and rightBound. A press on a
 * handle pauses playback and records it in touchedView; move events in onTouchEvent then resize
 * that handle and push the matching start or end percentage into the waveform, and the release
 * reports the final range. A tap on the waveform with no handle pressed toggles playing, and the
 * time getters convert percentages to milliseconds or mm:ss using duration.
 */
package com.dorrovo.view.audio;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.parking.yobo.R;
import app.log.Logger;

/**
 * 自定义了一个ViewGroup 内部包含 剪裁的View
 */
public class AudioSpectrumViewGroup extends ViewGroup implements View.OnTouchListener {
    public AudioSpectrumView spectrumView;
    public FrameLayout leftIndicator;
    public FrameLayout rightIndicator;
    public ValueAnimator progressAnimator;//进度条动画
    public ObjectAnimator leftArrowAnimator;//箭头左右移动的动画
    public ObjectAnimator rightArrowAnimator;//箭头左右移动的动画
    /**
     * Inner edge x of the left handle; 0 until the first drag, which onLayout treats as the
     * default indicatorWidth.
     */
    public int leftBound;
    /**
     * Inner edge x of the right handle; 0 until the first drag, which onLayout treats as the
     * default width - indicatorWidth.
     */
    public int rightBound;
    /**
     * Set by onTouch on a handle press and cleared in finishDrag; while non-null, move events
     * resize this view.
     */
    public View touchedView;//点击到的view 左边的还是右边的
    public DragProgressListener listener;
    public int indicatorWidth;//容器的宽度 即左右两边可拖动的部分
    public int downX;//按下时的x坐标
    public boolean paused = false;
    /**
     * Latest move x in group coordinates, read by updateDragPosition.
     */
    public int lastX;
    /**
     * Milliseconds covered by percentages 0..100; the time getters divide it by 100 first, so any
     * part below 100 ms is dropped.
     */
    public int duration = 10 * 1000;
		/**
     * 将dp转换为与之相等的px
     */
    public final int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Pads minutes and seconds to two digits: 125 gives 2 and 5, hence "02:05"; minutes above 99
     * simply print more digits.
     */
    public final String formatTime(int seconds) {
        String strMin;
        String strSec;
        int min = seconds / 60;
        int sec = seconds - min * 60;
        if (min < 10) {
            strMin = "0" + min;
        } else {
            strMin = min + "";
        }
        if (sec < 10) {
            strSec = "0" + sec;
        } else {
            strSec = sec + "";
        }
        return strMin + ":" + strSec;
    }

    public AudioSpectrumViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioSpectrumViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Adds the waveform first and the two handles after it, so the handles are drawn over the
     * waveform where they overlap.
     */
    public final void init() {
        indicatorWidth = dpToPx(40);
        spectrumView = new AudioSpectrumView(getContext());
        addView(spectrumView);
        // Arrows take two thirds of a handle, integer-divided first: a 120 px handle gives 40 * 2
        // = 80 px.
        final int arrowSize = indicatorWidth / 3 * 2;
        leftIndicator = new FrameLayout(getContext());
        leftIndicator.setTag("left");
        ImageView leftImageView = new ImageView(getContext());
        FrameLayout.LayoutParams leftLp = new FrameLayout.LayoutParams(arrowSize, arrowSize);
        // The left arrow sits at its handle's inner edge and the right arrow, with default
        // horizontal gravity, at its handle's left edge, so both lie next to the waveform.
        leftLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        leftImageView.setImageResource(R.drawable.base_ic_right_arrow_theme);
        leftIndicator.addView(leftImageView, leftLp);
        leftIndicator.setBackgroundColor(getResources().getColor(R.color.audio_indicator_bg));
        addView(leftIndicator);

        rightIndicator = new FrameLayout(getContext());
        rightIndicator.setTag("right");
        rightIndicator.setBackgroundColor(getResources().getColor(R.color.audio_indicator_bg));
        ImageView rightImageView = new ImageView(getContext());
        FrameLayout.LayoutParams rightLp = new FrameLayout.LayoutParams(arrowSize, arrowSize);
        rightLp.gravity = Gravity.CENTER_VERTICAL;
        rightImageView.setImageResource(R.drawable.base_ic_left_arrow_theme);
        rightIndicator.addView(rightImageView, rightLp);
        addView(rightIndicator);


        // Maps elapsed animation time onto percent 0..100 over duration and feeds it to the
        // waveform; init does not start it.
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                spectrumView.setCurrentProgress(progress);
            }
        });

        // Slides the arrow one arrow size away from the waveform and back once per second,
        // repeating until onDetachedFromWindow cancels it.
        leftArrowAnimator = ObjectAnimator.ofFloat(leftImageView, "translationX", 0, -arrowSize, 0);
        leftArrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);  //设置动画重复次数
        leftArrowAnimator.setDuration(1000);//时长
        leftArrowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        leftArrowAnimator.start();

        rightArrowAnimator = ObjectAnimator.ofFloat(rightImageView, "translationX", 0, arrowSize
                                                  , 0);
        rightArrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);  //设置动画重复次数
        rightArrowAnimator.setDuration(1000);//时长
        rightArrowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rightArrowAnimator.start();
    }

    /**
     * 切换播放暂停
     *
     * @param paused
     */
    public final void togglePlayback(boolean paused) {
        // The listener receives the paused flag itself, so true means playback has just stopped.
        if (paused) {
            setAudioSpectrumProgressPlaying(false);
            if (listener != null) {
                listener.onPlayingChanged(true);
            }
        } else {
            setAudioSpectrumProgressPlaying(true);
            if (listener != null) {
                listener.onPlayingChanged(false);
            }
        }
    }

    /**
     * 拖拽结束
     */
    public final void finishDrag() {
        // Reports only when a handle was being dragged; clearing touchedView afterwards stops
        // later move events from resizing it.
        if (touchedView != null && listener != null) {
            int start = spectrumView.getStartProgress();
            int end = spectrumView.getEndProgress();
            listener.onDragFinished(start, end);
        }
        touchedView = null;
        invalidate();
    }

    /**
     * 拖拽的过程中 需要改变左右两边View的位置 和 重新调用onLayout方法
     */
    public final void updateDragPosition() {
        if (touchedView == null)
            return;
        int startProgress = 0;
        int endProgress = 0;
        // Handles are told apart by the tags set in init rather than by reference.
        if (TextUtils.equals(touchedView.getTag().toString(), leftIndicator.getTag().toString())) {
            // The finger x plus one handle width becomes the inner edge, clamped between
            // indicatorWidth and the right handle's left edge; storing it in leftBound keeps the
            // next onLayout from moving the handle back.
            leftBound = lastX + indicatorWidth;
            int right = leftBound < indicatorWidth ? indicatorWidth : leftBound;//不小于左边可拖动部分的宽度
            right = right > rightIndicator.getLeft() ? rightIndicator.getLeft() : right;//不超过右边的View
            leftBound = right;
            touchedView.layout(0, 0, right, getHeight());
            if (touchedView.getRight() > indicatorWidth) {
                // Converts the edge to a percentage of the waveform track: width 400 and handle 40
                // give a 320 px track at 3.2 px per percent, so an edge at 140 gives 100 / 3.2 =
                // 31.
                startProgress = (int) ((touchedView.getRight() - indicatorWidth) / ((getWidth() -
                                                                                             indicatorWidth * 2) / 100f));
                startProgress = startProgress >= 99.99 ? 100 : startProgress;//到达终点 直接置为100
            } else {
                startProgress = 0;
            }
            spectrumView.setStartProgress(startProgress);
        } else if (TextUtils.equals(touchedView.getTag().toString(), rightIndicator.getTag()
                                                                                   .toString())) {
            // The finger x minus one handle width becomes the inner edge, clamped between the left
            // handle's right edge and the default position width - indicatorWidth.
            rightBound = lastX - indicatorWidth;
            int left = rightBound > (getWidth() - indicatorWidth) ? (getWidth() - indicatorWidth)
                                                                  : rightBound;
            left = left <= leftIndicator.getRight() ? leftIndicator.getRight() :
                   left;
            rightBound = left;
            touchedView.layout(left, 0, getWidth(), getHeight());
            // Only the default position maps straight to 100; otherwise, with the same 400 and 40
            // sizes, an edge at 260 gives 220 / 3.2 = 68.
            if (touchedView.getLeft() != getWidth() - indicatorWidth) {
                endProgress = (int) ((touchedView.getLeft() - indicatorWidth) / ((getWidth() -
                                                                                          indicatorWidth * 2) / 100f));
            } else {
                endProgress = 100;
            }
            spectrumView.setEndProgress(endProgress);

        }
        // The listener sees the values after the waveform's setters have clamped them.
        if (listener != null) {
            int start = spectrumView.getStartProgress();
            int end = spectrumView.getEndProgress();
            listener.onProgressChanged(start, end);
        }
        invalidate();
    }

    /**
     * 暂停上次的播放
     */
    public void pausePlayback() {
        // Reaches the waveform's playing flag and paused, but not the listener, unlike
        // togglePlayback.
        setAudioSpectrumProgressPlaying(false);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Logger.log("--->dispatchDraw");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sent on every event so a scrolling parent cannot take over a drag midway.
        getParent().requestDisallowInterceptTouchEvent(true);//禁止父容器拦截touch事件
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否在播放
     */
    public boolean getAudioSpectrumProgressPlaying() {
        return spectrumView.isPlaying();
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 选中的音频长度（秒）
     */
    public int getDurationSecond() {
        // Each end is truncated to whole seconds before subtracting: 7500 and 2900 ms give 7 - 2 =
        // 5.
        return getEndDuration() / 1000 - getStartDuration() / 1000;
    }

    /**
     * 结束的时间毫秒
     */
    public int getEndDuration() {
        // The division by 100 happens first: duration 10000 and end 75 give 100 * 75 = 7500 ms.
        return duration / 100 * spectrumView.getEndProgress();
    }

    /**
     * 结束时间
     */
    public String getEndTimeStr() {
        // Same milliseconds as getEndDuration, then truncated to whole seconds for formatTime.
        return formatTime(duration / 100 * spectrumView.getEndProgress() / 1000);
    }

    /**
     * 开始的时间毫秒
     */
    public int getStartDuration() {
        return duration / 100 * spectrumView.getStartProgress();
    }

    /**
     * 开始时间
     */
    public String getStartTimeStr() {
        return formatTime(duration / 100 * spectrumView.getStartProgress() / 1000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (leftArrowAnimator != null) {
            leftArrowAnimator.cancel();
        }
        if (rightArrowAnimator != null) {
            rightArrowAnimator.cancel();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.log("--->onLayout l:" + l + " t:" + t + " r: b:" + b + " rightMoveX:" + rightBound);
        final int width = getWidth();
        final int height = getHeight();
        // The waveform always occupies the middle band; the handles widen over it as they are
        // dragged inward.
        spectrumView.layout(0 + indicatorWidth, 0, width - indicatorWidth, height);

        // A bound of 0 or less means no drag yet, so the handle keeps its default width at the
        // edge.
        leftIndicator.layout(0, 0, leftBound <= 0 ? indicatorWidth : leftBound, height);
        leftIndicator.setOnTouchListener(this);

        rightIndicator.layout(rightBound <= 0 ? width - indicatorWidth : rightBound, 0, width,
                              height);
        rightIndicator.setOnTouchListener(this);
    }

    /**
     * 测量子View 波形图的宽度需减去左右两边可拖动部分的宽度
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Every child first gets the group's specs; the loop then measures each again, the
        // waveform with AT_MOST at the width between the handles, so its own onMeasure takes that
        // width and refills its bar heights.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        Logger.log("--->onMeasure:" + measuredWidth + " height:" + measuredHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof AudioSpectrumView) {
                int width = measuredWidth - indicatorWidth * 2;
                childView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST));
            } else {//FrameLayout
                childView.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        //必须调用此方法 否则无效
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the press unconsumed, so when the handle does not take it, it
        // passes on to this group's onTouchEvent, which returns true and so receives the following
        // move and up events.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchedView = view;
            pausePlayback();
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                // A press that began on a handle arrives here after onTouch has set touchedView,
                // so null means the press began outside both handles; only then is it checked
                // against the waveform's start and end x and treated as a tap.
                if (touchedView == null && downX >= spectrumView.getStartWidth() && downX <= spectrumView.getEndWidth()) {
                    paused = !paused;//判断点击事件是否在进度条内 开始或者暂停
                    togglePlayback(paused);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = (int) event.getX();
                if (touchedView != null)
                    updateDragPosition();
                break;
        }
        return true;
    }

    /**
     * 是否播放的方法
     */
    public void setAudioSpectrumProgressPlaying(boolean playing) {
        spectrumView.setPlaying(playing);
        // Keeps paused the inverse of the waveform's playing flag; onTouchEvent flips it on the
        // next tap.
        setPause(!playing);
    }

    /**
     * 计算公式(百分比部分)  100/duration =percent/毫秒
     */
    public void setCurrentProgress(int progress) {
        // progress is in milliseconds, and millisPerPercent is milliseconds per percent. With
        // duration 10000, millisPerPercent is 100, so 4550 ms becomes 45.
        int millisPerPercent = duration / 100;
        // duration must be at least 100, otherwise millisPerPercent is 0 and the division throws
        // ArithmeticException.
        spectrumView.setCurrentProgress(progress / millisPerPercent);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOnDragProgressListener(DragProgressListener listener) {
        this.listener = listener;
    }

    /**
     * 设置是否暂停
     */
    public void setPause(boolean pause) {
        this.paused = pause;
    }

    public interface DragProgressListener {
        void onDragFinished(int startProgress, int endProgress);

        void onProgressChanged(int startProgress, int endProgress);

        void onPlayingChanged(boolean playing);
    }
}
