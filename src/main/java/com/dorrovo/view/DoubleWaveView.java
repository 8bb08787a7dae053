/*
 * Draws an animated liquid fill: one prebuilt wave image is drawn several times at two sideways
 * offsets, at a height set by progress, with the percentage and an optional hint text on top. The
 * constructor reads the styled attributes. The first onDraw records the size, starts two endless
 * linear animators that write waveOffset and reverseWaveOffset, and builds the wave bitmap once.
 * Each later draw blits the bitmap at the current offsets and calls invalidate, so drawing repeats
 * for as long as the view is shown. In circle mode the paint switches PorterDuff modes around
 * three concentric circles and a final full-size rectangle.
 */
package com.dorrovo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.parking.yobo.R;

public class DoubleWaveView extends View {

    /**
     * Shown as the percentage text and also sets the fill level in onDraw; defaults to 40 via
     * dw_base_line.
     */
    public int progress;

    public int waveAlpha; // the wave's transparency.
    public int waveColor; // the wave's color.
    public int bgColor; // the View's background color
    public int waveHeight; // the wave's height (px)
    public int waveOffset; // wave's horizontal offset
    /**
     * The attribute is in seconds and is scaled here, so the default 0.8 gives 800 ms; the reverse
     * layer runs 1.5 times longer, 1200 ms.
     */
    public int waveSpeed; // duration of one wave pass (ms)
    public int reverseWaveOffset; // reverse wave horizontal offset

    public int viewWidth;
    public int viewHeight;

    public Paint wavePaint;

    public Bitmap waveBitmap;

    public ValueAnimator reverseAnimator;
    public ValueAnimator forwardAnimator;

    /**
     * Both modes are created only when circle is true and stay null otherwise.
     */
    public PorterDuffXfermode overXfermode;
    public PorterDuffXfermode outXfermode;

    public boolean circle; // 是否是环形水波
    public String hint = "已完成";

    public DoubleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DoubleWaveView, defStyleAttr, 0);
        progress = arr.getInt(R.styleable.DoubleWaveView_dw_base_line, 40);
        // dw_wave_level is read as dp and stored in pixels.
        waveHeight = dp2px(arr.getInt(R.styleable.DoubleWaveView_dw_wave_level, 40));

        bgColor = arr.getColor(R.styleable.DoubleWaveView_dw_bg_color, 0xff666666);
        waveColor = arr.getColor(R.styleable.DoubleWaveView_dw_wave_color, 0xffffffff);
        waveAlpha = arr.getInt(R.styleable.DoubleWaveView_dw_wave_alpha, 120);
        waveSpeed = (int) (arr.getFloat(R.styleable.DoubleWaveView_dw_speed, 0.8f) * 1000);
        circle = arr.getBoolean(R.styleable.DoubleWaveView_dw_circle, true);
        arr.recycle();

        // Must run after the attributes are read, because it uses bgColor and circle.
        initPaint();
    }

    public void setBase(int progress) {
        this.progress = progress;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Rounds to the nearest pixel using the system density, e.g. 40 dp at density 2.0 gives 80.5,
     * which becomes 80.
     */
    public final int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public final void initPaint() {
        wavePaint = new Paint();
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(bgColor);
        if (circle) {
            //for circle
            overXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            outXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        }
    }

    public final void drawProgressText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(dp2px(36));
        paint.setColor(0xffffffff);
        Rect rect = new Rect(0, 0, viewWidth, viewHeight);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // FontMetrics top is negative, so subtracting (top + bottom) / 2 from the rect's
        // mid-height centres the glyph box vertically.
        int baseline = (rect.bottom+rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress +"%", rect.centerX(), baseline, paint);

        if (!TextUtils.isEmpty(hint)) {
            paint.setTextSize(dp2px(12));
            Paint.FontMetricsInt hintMetrics = paint.getFontMetricsInt();
            // Hint height is centred on the middle and then pushed down by the full height of the
            // percentage text.
            int middle = viewHeight / 2 - (hintMetrics.bottom - hintMetrics.top) / 2 ;
            // place the hint below the progress text
            canvas.drawText(hint, rect.centerX(), middle + (fontMetricsInt.bottom - fontMetricsInt.top), paint);
        }

    }

    //start wave translation sanimations
    public final void startWaveAnimators() {
        // Uses the viewWidth current at the call, so onDraw sets the size before this runs.
        forwardAnimator = ValueAnimator.ofInt(0, viewWidth);
        forwardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveOffset = (int) animation.getAnimatedValue();
            }
        });
        forwardAnimator.setRepeatMode(ValueAnimator.RESTART);
        forwardAnimator.setRepeatCount(ValueAnimator.INFINITE);
        forwardAnimator.setInterpolator(new LinearInterpolator());
        forwardAnimator.setDuration(waveSpeed);
        forwardAnimator.start();

        // Runs from width down to 0, so this layer moves opposite to the forward one.
        reverseAnimator = ValueAnimator.ofInt(viewWidth, 0);
        reverseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                reverseWaveOffset = (int) animation.getAnimatedValue();
            }
        });
        reverseAnimator.setRepeatMode(ValueAnimator.RESTART);
        reverseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        reverseAnimator.setInterpolator(new LinearInterpolator());
        reverseAnimator.setDuration((long) (waveSpeed * 1.5f));
        reverseAnimator.start();
    }

    public final void createWaveBitmap() {
        Paint paint = new Paint();
        paint.setColor(waveColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        Path path = new Path();
        path.moveTo(0, waveHeight);
        // One S-shaped period from (0, waveHeight) to (viewWidth, waveHeight); with width 500 the
        // control points sit at x 200 (y 0) and x 300 (y 2·waveHeight).
        path.cubicTo(viewWidth / 2.5f, 0, viewWidth - viewWidth / 2.5f, waveHeight + waveHeight, viewWidth, waveHeight);
        path.close();

        // precreate bitmap to draw in onDraw
        waveBitmap = Bitmap.createBitmap(viewWidth, 3*viewHeight / 2, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(waveBitmap);
        canvas.drawPath(path, paint);

        // XOR keeps pixels covered by only one of the closed path or the rectangle. The lobe that
        // dips below waveHeight is cut out and the rest of the rectangle is filled, leaving one
        // solid area under the curve.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRect(0, waveHeight, viewWidth, 3* viewHeight/2, paint);
        canvas.save();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Read on every frame, but the bitmap and animators keep the size they were built with.
        viewWidth = getWidth();
        viewHeight = getHeight();

        if (reverseAnimator == null || forwardAnimator == null) {
            startWaveAnimators();
        }

        if (waveBitmap == null) {
            createWaveBitmap();
        }

        if (circle) {
            wavePaint.setXfermode(outXfermode);
            wavePaint.setAlpha(155);
            // The radii shrink by 20 and 40 pixels, and the alphas fall from 155 to 55 outward.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - 40, wavePaint);
            wavePaint.setAlpha(105);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - 20, wavePaint);
            wavePaint.setAlpha(55);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, wavePaint);
            wavePaint.setXfermode(overXfermode);
        }

        // draw reverse wave
        wavePaint.setAlpha(waveAlpha);
        // With height 400 and progress 40, startY = 400 - 400 * 50 / 100 = 200.
        int startY = viewHeight - viewHeight*(progress+10)/100;
        // Two copies one width apart cover the view as the offset falls; with width 500 and offset
        // 300 they start at 300 and -200.
        canvas.drawBitmap(waveBitmap, reverseWaveOffset, startY, wavePaint);
        canvas.drawBitmap(waveBitmap, reverseWaveOffset - viewWidth, startY, wavePaint);

        // draw forward wave
        wavePaint.setAlpha((int) (waveAlpha * 1.5f));
        // Three copies spaced a width apart and shifted by a third of the width cover the view for
        // any offset from 0 to width.
        canvas.drawBitmap(waveBitmap, waveOffset + viewWidth / 3, startY, wavePaint);
        canvas.drawBitmap(waveBitmap, waveOffset - viewWidth + viewWidth / 3, startY, wavePaint);
        canvas.drawBitmap(waveBitmap, waveOffset - viewWidth*2 + viewWidth / 3, startY, wavePaint);

        if (circle) {
            wavePaint.setAlpha(255);
            canvas.drawRect(0, 0, viewWidth, viewHeight, wavePaint);
        }

        super.onDraw(canvas);

        // The animators only change the fields, so this call is what makes the new offsets appear
        // on every frame.
        invalidate();

        // Restarts animators that onDetachedFromWindow cancelled.
        if (!reverseAnimator.isRunning()) {
            reverseAnimator.start();
        }

        if (!forwardAnimator.isRunning()) {
            forwardAnimator.start();
        }

        // Drawn last so the text stays above the wave layers.
        drawProgressText(canvas);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onDraw starts the animators again once the view is drawn again.
        if (reverseAnimator != null && forwardAnimator != null) {
            reverseAnimator.cancel();
            forwardAnimator.cancel();
        }
    }
}
