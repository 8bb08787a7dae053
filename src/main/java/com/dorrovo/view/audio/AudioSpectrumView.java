/*
 * Draws a row of vertical bars of random height centred on the view's middle line, colouring those
 * between the start mark and the current playback position with activeColor and the rest with
 * normalColor. onMeasure takes the size and refills barHeights with one value per pixel column,
 * and onDraw reads those values at every bar step. Start, end and current positions are
 * percentages kept by the setters. While playing, a Timer thread posts a message every 200 ms
 * whose handler invalidates the view, so each redraw jitters the bars inside the start..end range.
 */
package com.dorrovo.view.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.parking.yobo.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 波形图
 */
public class AudioSpectrumView extends View implements Handler.Callback {
    /**
     * Set from the measure spec in onMeasure; it is also the length of barHeights, so onDraw can
     * index that array by x coordinate.
     */
    public int width;//波形图的宽度
    public int height;//波形图的高度
    public int normalColor;
    public int activeColor;
    public float[] barHeights;//波形的高度
    public float strokeWidth;//波形线的宽度
    public int barGap;//波形线的间隔
    public Paint paint;//波形线的画笔
    /**
     * A percentage of the width counted from startProgress rather than from the left edge; see
     * currentX in onDraw.
     */
    public int currentProgress = 0;//当前进度
    public int startProgress = 0;//波形图上的起始位置百分比
    public int endProgress = 100;//波形图上的终点位置百分比
    public boolean playing;//是否正在播放
    public Handler handler;
    public Random random;
    public Timer timer;

    public AudioSpectrumView(Context context) {
        super(context);
        init();
    }

    public AudioSpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioSpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 2 dp at density 2.75 gives 5.5
     * + 0.5 = 6.
     */
    public final int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public final void init() {
        normalColor = getResources().getColor(R.color.audio_normal_color);
        activeColor = getResources().getColor(R.color.audio_active_color);
        strokeWidth = dpToPx(2);
        barGap = dpToPx(2);
        paint = new Paint();
        paint.setColor(activeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // The task ticks every 200 ms until the view is detached from its window, but posts only
        // while playing. playing stays false until setPlaying is called, so nothing is sent before
        // handler is assigned below.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (playing) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, 0, 200);
        // Handler(Callback) binds to the Looper of the thread running init, normally the UI
        // thread, so handleMessage and its invalidate run there even though the Timer thread sends
        // the message.
        handler = new Handler(this);
        random = new Random();
    }

    /**
     * 用随机数生成波形数据
     */
    public final void randomizeBarHeights() {
        barHeights = new float[width];
        Random random = new Random();
        // Heights fall between half of and all of three quarters of the height: for height 100,
        // max is 25 * 3 = 75 and min is 37, so values are 37..75 inclusive.
        int max = height / 4 * 3;
        int min = max / 2;
        for (int i = 0; i < barHeights.length; i++) {
            int value = random.nextInt(max - min + 1) + min;
            barHeights[i] = value;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getEndProgress() {
        return endProgress;
    }

    /**
     * 终点位置在波形图上的横坐标
     */
    public float getEndWidth() {
        // Percentage of the width as an x coordinate: width 300 and end 50 give 150.
        return width / 100f * getEndProgress();
    }

    public int getStartProgress() {
        return startProgress;
    }

    /**
     * 起始位置在波形图上的横坐标
     */
    public float getStartWidth() {
        return width / 100f * getStartProgress();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The Timer task only ever sends what 1; returning false lets the Handler's own
        // handleMessage run as well.
        if (msg.what == 1) {
            invalidate();
        }
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = height / 2f;
        // The current position is an offset from the start mark: width 300, start 10 and current
        // 20 give 30 + 60 = 90.
        float currentX = (width / 100f * startProgress) + (width / 100f * currentProgress);

        float startX = width / 100f * startProgress;
        float endX = width / 100f * endProgress;
        // Steps by stroke width plus gap, truncated to int, so with 4 px each a bar is drawn at x
        // = 0, 8, 16 and so on; x doubles as the index into barHeights.
        for (int x = 0; x < width; x = (int) (x + (strokeWidth + barGap))) {
            paint.setColor(normalColor);
            float barHeight = barHeights[x];
            float halfBarHeight = barHeight / 2f;
            // range is half the space left between the bar's top and the view's top; even columns
            // shrink and odd columns grow by a fresh random amount below range on each redraw.
            if (playing && (x >= startX && x <= endX)) {//正在播放  播放范围内 随机波动
                float threshold = centerY - halfBarHeight;
                int range = (int) (threshold / 2f);
                if (x % 2 == 0) {
                    halfBarHeight -= random.nextInt(range);//波动的部分
                } else {
                    halfBarHeight += random.nextInt(range);//波动的部分
                }
            }

            float top = centerY - halfBarHeight;
            float bottom = centerY + halfBarHeight;
            canvas.drawLine(x, top, x, bottom, paint);

            // Draws the same line again in activeColor over the normal one for bars from the start
            // mark up to the smaller of current position and end mark.
            if (x >= startX && x <= currentX && x <= endX) {//保持这部分的音波颜色
                paint.setColor(activeColor);
                canvas.drawLine(x, top, x, bottom, paint);
            }

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode != MeasureSpec.UNSPECIFIED)
            width = MeasureSpec.getSize(widthMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED)
            height = MeasureSpec.getSize(heightMeasureSpec);
        randomizeBarHeights();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 设置当前播放进度
     *
     * @param currentProgress 0~100
     */
    public void setCurrentProgress(int currentProgress) {
        // Equal input skips the redraw; other input is stored and then clamped to 0..100.
        if (this.currentProgress == currentProgress) {
            return;
        }
        this.currentProgress = currentProgress;
        if (currentProgress > 100) {
            this.currentProgress = 100;
        } else if (currentProgress < 0) {
            this.currentProgress = 0;
        }
        // While playing the Timer already redraws every 200 ms, so an explicit invalidate is
        // needed only when stopped.
        if (!playing) {
            invalidate();
        }
    }

    /**
     * 设置波形的终点位置   最大100
     */
    public void setEndProgress(int endProgress) {
        // Only the upper bound is clamped here; a negative value is kept as given.
        this.endProgress = endProgress;
        if (endProgress > 100) {
            this.endProgress = 100;
        }
        if (!playing) {
            invalidate();
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * 设置波形的起始位置   0~100
     */
    public void setStartProgress(int startProgress) {
        this.startProgress = startProgress;
        if (startProgress > 100) {
            this.startProgress = 100;
        } else if (startProgress < 0) {
            this.startProgress = 0;
        }
        if (!playing) {
            invalidate();
        }
    }
}
