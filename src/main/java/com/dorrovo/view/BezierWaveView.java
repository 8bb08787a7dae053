/*
 * Draws a circular progress gauge: a disc or three nested rings, two Bezier waves sliding in
 * opposite directions and clipped to the inner circle, an optional top half-arc with side ear cups
 * that tracks progress, and percentage text with a hint. onMeasure sets width and height, then
 * updateClipPath derives radius, inset and the clip circle and starts the two animators on the
 * first pass. Each animator writes its own shift field and invalidates at most about fps times a
 * second. onDraw reads those shifts with progress and the shared paints and path. Animators pause
 * on detach and resume on attach.
 */
package com.dorrovo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.parking.yobo.R;

public class BezierWaveView extends View {

    /**
     * 波浪颜色
     */
    public int waveColor;
    /**
     * 背景颜色
     */
    public int bgColor;
    /**
     * 文字颜色
     */
    public int textColor;
    /**
     * 显示 耳机 外圈
     */
    public boolean headset = true;
    /**
     * 耳机边缘 距离 圆圈的间距
     */
    public int headsetMargin;
    /**
     * 耳机激活颜色,即进度范围内的颜色
     */
    public int headsetActiveColor;
    /**
     * 是否显示单个圆圈,否则显示三个
     */
    public boolean singleCircle = false;
    /**
     * 内部圈圈的透明度
     */
    public int bgAlpha = 0xff;
    /**
     * 波浪内层透明度
     */
    public int waveInsideAlpha = 100;
    /**
     * 波浪外层透明度
     */
    public int waveOutsideAlpha = 0xff;
    /**
     * 波浪的偏移量
     */
    public int waveOffset = 100;
    /**
     * 提示文字
     */
    public String hint = "";
    /**
     * 实心圆
     */
    public boolean circle = true;

    /**
     * Stroke width in pixels of the headset arcs; drawHeadset also widens the arc box by it and
     * places the ear cups with it.
     */
    public float strokeWidth = 10f;

    /**
     * Percent that sets the water level, the headset sweep and the shown text; init replaces it
     * with the attribute value, default 40, when attributes are given. It is not clamped.
     */
    public int progress = 50;
    /**
     * 帧率
     */
    public int fps = 60;

    /**
     * 宽度
     */
    public int width;
    /**
     * 高度
     */
    public int height;
    /**
     * 圆的半径
     */
    public int radius;
    /**
     * 波浪1个周期偏移
     */
    public float waveShift;
    /**
     * 波浪2个周期偏移
     */
    public float waveShiftTwo;
    /**
     * 波浪周期动画
     */
    public ValueAnimator fallAnimator;
    /**
     * 波浪周期动画
     */
    public ValueAnimator riseAnimator;
    /**
     * 圆圈绘制画笔
     */
    public Paint circlePaint;
    /**
     * 波浪绘制画笔
     */
    public Paint wavePaint;
    /**
     * 波浪绘制路径
     */
    public Path wavePath;
    /**
     * 文字绘制画笔
     */
    public Paint textPaint;
    /**
     * 裁剪的路径
     */
    public Path clipPath;
    /**
     * 圆弧绘制画笔
     */
    public Paint arcPaint;
    /**
     * 圆圈间距
     */
    public int inset;
    /**
     * Reused bounds for the headset arc, and below for the ear cups and text, so drawing allocates
     * nothing.
     */
    public RectF arcRect;
    public RectF fillRect;
    public Rect textBounds;

    /**
     * Without attributes, init sets only four colors, so waveOffset stays 100 px, headsetMargin 0
     * and progress 50.
     */
    public BezierWaveView(Context context) {
        super(context);
        init(context, null);
    }

    public BezierWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BezierWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 获得点坐标
     */
    private int getRealWaveOffset() {
        // Amplitude for the control points: waveOffset only strictly between 0 and 100, so an
        // empty, full or out-of-range gauge has a flat surface; progress 100 gives 0.
        return progress < 100 && progress > 0 ? waveOffset : 0;
    }

    /**
     * 把dip类型的数据转换成像素类型的数据
     */
    public final int dipToPx(float dip) {
        // Uses the system display metrics, not the view's context, and rounds half up: at density
        // 3, 30 dip gives 90.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dip * metrics.density + 0.5f);
    }

    /**
     * Needs width already measured, because both ranges are built from it. The rise animator moves
     * waveShift rightward and the fall animator moves waveShiftTwo leftward at the same period, so
     * the layers slide against each other.
     */
    public final void startAnimations() {
        // 开始波浪动画
        riseAnimator = ValueAnimator.ofFloat(0, width);
        // The shift runs 0 to width every 2000 ms and repeats. Because each path holds two periods
        // of width, the loop joins without a jump. updateClipPath keeps the range at the width.
        riseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        riseAnimator.setDuration(2000);
        riseAnimator.setInterpolator(new LinearInterpolator());
        riseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Each listener keeps its own last-redraw time, so either animator may trigger the
            // redraw that shows both shifts. fps must stay above zero, since every update divides
            // by it.
            public long lastFrameTime;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveShift = (float) animation.getAnimatedValue();
                // Redraws only if more than 1000 / fps ms have passed, which is 16 ms at fps 60
                // (integer division). The gap is measured from the last redraw.
                if (System.currentTimeMillis() - lastFrameTime > 1000 / fps) {
                    invalidate();
                    lastFrameTime = System.currentTimeMillis();
                }
            }
        });
        riseAnimator.start();

        // 开始波浪动画
        fallAnimator = ValueAnimator.ofFloat(width, 0);
        fallAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fallAnimator.setDuration(2000);
        fallAnimator.setInterpolator(new LinearInterpolator());
        fallAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public long lastFrameTime;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveShiftTwo = (float) animation.getAnimatedValue();
                if (System.currentTimeMillis() - lastFrameTime > 1000 / fps) {
                    invalidate();
                    lastFrameTime = System.currentTimeMillis();
                }
            }
        });
        fallAnimator.start();
    }

    /**
     * When attributes are present they set every styled field; the paints, paths and rects built
     * after that are reused by all draw methods.
     */
    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray bwAttrs = context.obtainStyledAttributes(attrs, R.styleable.BezierWaveView);
            progress = bwAttrs.getInt(R.styleable.BezierWaveView_bw_wave_progress, 40);
            bgColor = bwAttrs.getColor(R.styleable.BezierWaveView_bw_bg_color, Color.WHITE);
            waveColor = bwAttrs.getColor(R.styleable.BezierWaveView_bw_wave_color, Color.GREEN);
            textColor = bwAttrs.getColor(R.styleable.BezierWaveView_bw_text_color, Color.MAGENTA);
            circle = bwAttrs.getBoolean(R.styleable.BezierWaveView_bw_circle, true);
            waveOffset = bwAttrs.getDimensionPixelOffset(R.styleable.BezierWaveView_bw_wave_offset, dipToPx(30f));
            headset = bwAttrs.getBoolean(R.styleable.BezierWaveView_bw_headset, true);
            headsetMargin = bwAttrs.getDimensionPixelOffset(R.styleable.BezierWaveView_bw_headset_margin, dipToPx(8f));
            headsetActiveColor = bwAttrs.getColor(R.styleable.BezierWaveView_bw_headset_active_color, textColor);
            singleCircle = bwAttrs.getBoolean(R.styleable.BezierWaveView_bw_single_circle, false);
            bgAlpha = bwAttrs.getInteger(R.styleable.BezierWaveView_bw_bg_alpha, 0xff);
            waveOutsideAlpha = bwAttrs.getInteger(R.styleable.BezierWaveView_bw_wave_outside_alpha, 0xff);
            waveInsideAlpha = bwAttrs.getInteger(R.styleable.BezierWaveView_bw_wave_inside_alpha, 100);
            bwAttrs.recycle();
        } else {
            waveColor = Color.WHITE;
            bgColor = Color.GRAY;
            textColor = Color.GREEN;
            headsetActiveColor = Color.GREEN;
        }

        if (headsetMargin < 0) {
            headsetMargin = dipToPx(8f);
        }

        // updateClipPath overwrites this on every measure.
        inset = 0;

        wavePath = new Path();

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(dipToPx(3f));

        // Copies anti-alias, dither, fill style and stroke width from circlePaint, so only color
        // and alpha differ.
        wavePaint = new Paint(circlePaint);
        wavePaint.setColor(waveColor);

        // drawHeadset changes this paint's color, style and stroke width during each draw.
        arcPaint = new Paint();
        arcPaint.setColor(bgColor);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        arcRect = new RectF();
        fillRect = new RectF();

        textPaint = new Paint();
        textBounds = new Rect();
    }

    /**
     * Draws nothing when circle is false. In ring mode the largest circle goes first at alpha 55,
     * then one at 100, then the opaque inner one on top. With width 500 the inner radius is 250 -
     * 100 = 150 and the rings reach 170 and 190. The headset appears only in ring mode.
     */
    public final void drawBackground(Canvas canvas) {
        if (circle) {

            circlePaint.setColor(bgColor);
            if (singleCircle) {
                circlePaint.setAlpha(bgAlpha);
                canvas.drawCircle(width / 2f, height / 2f, radius - inset, circlePaint);
            } else {
                circlePaint.setAlpha(55);
                canvas.drawCircle(width / 2f, height / 2f, radius - inset + 40, circlePaint);
                circlePaint.setAlpha(100);
                canvas.drawCircle(width / 2f, height / 2f, radius - inset + 20, circlePaint);
                circlePaint.setAlpha(0xff);
                canvas.drawCircle(width / 2f, height / 2f, radius - inset, circlePaint);

                if (headset) {
                    drawHeadset(canvas);
                }
            }
        }
    }

    /**
     * Builds two periods, each width wide, spanning waveShift - width to waveShift + width; each
     * rises to a crest in its first half and dips in its second. As waveShift stays within
     * 0..width, the span always covers the view: width 400, shift 100 gives -300..100 and
     * 100..500.
     */
    public final void drawWaveOne(Canvas canvas, int yOffset) {
        wavePath.reset();
        // 前一个周期波
        wavePaint.setColor(waveColor);
        // setColor resets alpha, so the layer alpha must follow it.
        wavePaint.setAlpha(waveOutsideAlpha);
        wavePath.moveTo(waveShift - width, yOffset);

        // 控制点的 x坐标为 w /4 即第一个1/4处 ， 终点的 x坐标为 w /2 即中点处 ， 说明正好半个周期宽
        // Left cycle
        wavePath.quadTo(width / 4f + waveShift - width, yOffset - getRealWaveOffset(), width / 2f + waveShift - width, yOffset);
        wavePath.moveTo(width / 2f + waveShift - width, yOffset);
        wavePath.quadTo(width / 4f * 3 + waveShift - width, yOffset + getRealWaveOffset(), width + waveShift - width, yOffset);

        // 后一个周期波的偏移量 waveShift 和 前一个 差一个波的宽(w)
        // Right cycle
        wavePath.moveTo(waveShift, yOffset);
        wavePath.quadTo((float) width / 4 + waveShift, yOffset - getRealWaveOffset(), (float) width / 2 + waveShift, yOffset);
        wavePath.moveTo(width / 2f + waveShift, yOffset);
        wavePath.quadTo(width / 4f * 3 + waveShift, yOffset + getRealWaveOffset(), width + waveShift, yOffset);

        // Drops to the view's bottom and runs back to the left end so the area under the surface
        // is filled.
        wavePath.lineTo(width + waveShift, height);
        wavePath.lineTo(waveShift - width, height);
        // 这是说， 波浪内侧颜色 , 如果 铺满背景， 就看不到 倾斜的锯齿 的 波浪了

        wavePath.lineTo(waveShift - width, yOffset);
        canvas.drawPath(wavePath, wavePaint);
    }

    /**
     * radius follows width only. In ring mode inset is a fifth of the width, leaving room for the
     * rings and headset; a single circle uses the full radius. The clip circle matches the inner
     * background circle, so waves stay inside it.
     */
    public final void updateClipPath() {
        radius = width / 2;
        inset = width / 5;
        if (singleCircle) {
            inset = 0;
        }
        clipPath = new Path();
        clipPath.addCircle(width / 2f, height / 2f, width / 2f - inset, Path.Direction.CCW);
        // Animators start once, on the first measure, when width is known; later measures move
        // their range to the new width.
        if (riseAnimator == null || fallAnimator == null) {
            startAnimations();
        } else {
            riseAnimator.setFloatValues(0, width);
            fallAnimator.setFloatValues(width, 0);
        }
    }

    /**
     * arcRadius equals the outer ring's radius, and the arc box adds strokeWidth plus
     * headsetMargin around it. The arc from 180 sweeping 180 degrees is the top half; the progress
     * arc sweeps 1.8 degrees per percent, so 50 reaches the top and 100 the right end.
     */
    public final void drawHeadset(Canvas canvas) {
        // 40 matches the outermost ring's extra radius.
        int offset = 40;

        final float arcRadius = (width / 2f - inset + offset);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);

        final float left = width / 2f - arcRadius - strokeWidth - headsetMargin;

        arcRect.set(left, height / 2f - arcRadius - strokeWidth - headsetMargin,
                width / 2f + arcRadius + strokeWidth + headsetMargin, height / 2f + arcRadius + strokeWidth + headsetMargin);
        // 画完整圆圈
        canvas.drawArc(arcRect, 180, 180, false, arcPaint);

        // 画 进度弧
        arcPaint.setColor(headsetActiveColor);
        float sweepAngle = 1.8f * progress;
        canvas.drawArc(arcRect, 180, sweepAngle, false, arcPaint);


        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setStrokeWidth(1);
        // 画 左边耳罩
        arcPaint.setColor(sweepAngle > 0 ? headsetActiveColor : bgColor);
        // Half the width left outside the arc circle sets the cup size: width 500 and inset 100
        // give arcRadius 190 and cups 60 px across.
        final float circleWidth = (width - arcRadius * 2f) / 2f;
        final float circleSemiWidth = circleWidth / 2f;

        fillRect.set(0, height / 2f - circleSemiWidth, circleWidth, height / 2f + circleSemiWidth);
        fillRect.offset(left + strokeWidth - circleSemiWidth, 0);
        // The wedge from 86 through 180 to 272 degrees is the left half of the disc plus a few
        // degrees.
        canvas.drawArc(fillRect, 86, 186, true, arcPaint);

        // 画 右边耳罩
        arcPaint.setColor(sweepAngle >= 180 ? headsetActiveColor : bgColor);
        // Shifts by the arc diameter plus both margins, mirroring the left cup about the center;
        // -90 to 90 is the right half.
        fillRect.offset(arcRadius * 2f + headsetMargin * 2f, 0);
        canvas.drawArc(fillRect, -90, 180, true, arcPaint);
    }

    /**
     * Same path as drawWaveOne but driven by waveShiftTwo, with the amplitude signs swapped so
     * each period dips first, and drawn with the inside alpha.
     */
    public final void drawWaveTwo(Canvas canvas, int yOffset) {
        wavePath.reset();
        // 后一个周期波
        wavePaint.setColor(waveColor);
        wavePaint.setAlpha(waveInsideAlpha);
        wavePath.moveTo(waveShiftTwo - width, yOffset);

        // 控制点的 x坐标为 w /4 即第一个1/4处 ， 终点的 x坐标为 w /2 即中点处 ， 说明正好半个周期宽
        // Left cycle
        wavePath.quadTo(width / 4f + waveShiftTwo - width, yOffset + getRealWaveOffset(), width / 2f + waveShiftTwo - width, yOffset);
        wavePath.moveTo(width / 2f + waveShiftTwo - width, yOffset);
        wavePath.quadTo(width / 4f * 3 + waveShiftTwo - width, yOffset - getRealWaveOffset(), width + waveShiftTwo - width, yOffset);

        // 后一个周期波的偏移量 waveShiftTwo 和 前一个 差一个波的宽(w)
        // Right cycle
        wavePath.moveTo(waveShiftTwo, yOffset);
        wavePath.quadTo(width / 4f + waveShiftTwo, yOffset + getRealWaveOffset(), width / 2f + waveShiftTwo, yOffset);
        wavePath.moveTo(width / 2f + waveShiftTwo, yOffset);
        wavePath.quadTo(width / 4f * 3 + waveShiftTwo, yOffset - getRealWaveOffset(), width + waveShiftTwo, yOffset);

        wavePath.lineTo(width + waveShiftTwo, height);
        wavePath.lineTo(waveShiftTwo - width, height);
        // 这是说， 波浪内侧颜色 , 如果 铺满背景， 就看不到 倾斜的锯齿 的 波浪了

        wavePath.lineTo(waveShiftTwo - width, yOffset);
        canvas.drawPath(wavePath, wavePaint);
    }

    /**
     * The baseline (top + bottom - fontBottom - fontTop) / 2 centers the percentage's font box on
     * the view. The 12 dip hint sits one percentage-line height below the center, less half its
     * own height. Sizes are set on every call because both texts share one paint.
     */
    public final void drawText(Canvas canvas) {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dipToPx(30));
        textPaint.setColor(textColor);

        textBounds.set(0, 0, width, height);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int baseline = (textBounds.bottom + textBounds.top - fontMetrics.bottom - fontMetrics.top) / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", textBounds.centerX(), baseline, textPaint);
        textPaint.setTextSize(dipToPx(12));
        Paint.FontMetricsInt hintMetrics = textPaint.getFontMetricsInt();
        canvas.drawText(hint, textBounds.centerX(), height / 2 - (hintMetrics.bottom - hintMetrics.top) / 2 + (fontMetrics.bottom - fontMetrics.top), textPaint);
    }

    /**
     * save and restore keep the clip away from the text drawn afterward.
     */
    public final void drawWaves(Canvas canvas) {
        canvas.save();

        if (circle) {
            // 裁剪为 圆形区域 ， 用Path类构造一个圆形裁剪区域
            canvas.clipPath(clipPath);
        }

        // Level is progress percent of the inner circle's diameter, measured up from its bottom:
        // width and height 500, ring mode, progress 40 give radius 150, level 120, surface at 250
        // + 150 - 120 = 280.
        int waterLevel = (int) (2 * (radius - inset) / 100f * progress);
        int top = height / 2 + radius - inset - waterLevel;
        drawWaveOne(canvas, top);
        drawWaveTwo(canvas, top);
        canvas.restore();
    }

    /**
     * Draw order sets layering: background, waves, then text, which shows only for a non-empty
     * hint.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);

        drawWaves(canvas);

        if (!TextUtils.isEmpty(hint)) {
            drawText(canvas);
        }
    }

    /**
     * Ignores the measured size from super: an EXACTLY or AT_MOST spec gives its full size, an
     * unspecified width the screen width and an unspecified height half the width, or 150 dip at
     * width 0. Every pass calls updateClipPath.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These fields drive drawing and give the measured size.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = width > 0 ? width / 2 : dipToPx(150f);
        }
        setMeasuredDimension(width, height);
        updateClipPath();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the waves paused when the view left its window.
        if (riseAnimator != null && fallAnimator != null) {
            riseAnimator.resume();
            fallAnimator.resume();
        }
    }

    /**
     * Pausing keeps the animators' state so reattaching resumes them instead of restarting.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (riseAnimator != null && fallAnimator != null) {
            riseAnimator.pause();
            fallAnimator.pause();
        }
    }

    /**
     * Does not redraw; the next animator frame shows it. A null or empty hint hides all text.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
