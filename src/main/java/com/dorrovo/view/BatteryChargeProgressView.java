/*
 * Draws a horizontal row of circles joined by short lines, each with an optional icon inside and a
 * label beneath, plus a nearly closed arc spinning around the circle at activePosition. init reads
 * the colours, loads the labels and four icons, and builds the paints and an endless 0..360
 * animator whose updates store arcAngle and invalidate. setActivePosition starts that animator.
 * onMeasure fixes viewWidth and viewHeight, onSizeChanged rescales the icons to the circle size,
 * and onDraw derives every position from those two fields. Attaching to and detaching from a
 * window resume and pause the rotation.
 */
package com.dorrovo.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.parking.yobo.R;
import app.util.ImageUtils;

import java.util.Arrays;
import java.util.List;

public class BatteryChargeProgressView extends View {

    /**
     * Number of circles; setNum changes it, and setBatteryPowerScale maps charge onto positions
     * counted back from it.
     */
    public int segmentCount = 4;
    public int backgroundColor;
    public int activeColor;
    public int lineColor;

    public Paint textPaint;
    public Paint arcPaint;
    public Paint linePaint;
    public Paint circlePaint;
    public String[] labels;
    public Bitmap[] icons;


    /**
     * Index of the circle that gets the spinning arc; a value outside 0..segmentCount-1 draws no
     * arc.
     */
    public int activePosition;
    public int viewHeight;
    public int viewWidth;

    public ValueAnimator animator;
    /**
     * Start angle of the active arc in degrees, 0..360, written by the animator.
     */
    public int arcAngle;

    public float density;
    /**
     * A quarter of viewHeight, recomputed in scaleIcons and onDraw.
     */
    public int circleRadius;

    public BatteryChargeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BatteryChargeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Static setter called from the animator listener; it returns the value it stored.
     */
    public static int setArcAngle(BatteryChargeProgressView batteryChargeProgressView, int animatedValue) {
        batteryChargeProgressView.arcAngle = animatedValue;
        return animatedValue;
    }

    public int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns null when no icons are set or index is past the end, so circles beyond the four
     * loaded icons stay empty.
     */
    public final Bitmap getIcon(int index) {
        if (icons != null && icons.length - 1 >= index) {
            return icons[index];
        }
        return null;
    }

    public final void scaleIcons() {
        if (viewHeight <= 0) {
            return;
        }
        // Integer arithmetic: viewHeight 200 gives radius 50 and an icon size of 100 / 4 * 2 = 50,
        // half the circle's diameter.
        circleRadius = viewHeight / 4;
        int assetSize = circleRadius * 2 / 4 * 2;
        if (icons != null && icons.length > 0) {
            // The list is backed by icons itself, so each slot is read and then overwritten with
            // its resized bitmap; each size change therefore resizes the previous result.
            List<Bitmap> bitmaps = Arrays.asList(icons);
            for (int i = 0; i < bitmaps.size(); i++) {
                icons[i] = ImageUtils.resizeBitmap(bitmaps.get(i), 0, 0, assetSize, assetSize);
            }
        }
    }

    public final void loadIcons(Context context) {
        // Decoded at 48dp square; scaleIcons later fits them to the circles.
        int assetSize = dpToPx(48);
        icons = new Bitmap[]{
                ImageUtils.decodeBitmap(context.getResources(), R.drawable.base_ic_lightning, assetSize, assetSize),
                ImageUtils.decodeBitmap(context.getResources(), R.drawable.base_ic_rise, assetSize, assetSize),
                ImageUtils.decodeBitmap(context.getResources(), R.drawable.base_ic_circle, assetSize, assetSize),
                ImageUtils.decodeBitmap(context.getResources(), R.drawable.base_ic_finish, assetSize, assetSize),
        };
    }

    public final void init(Context context, AttributeSet attrs) {
        density = context.getResources().getDisplayMetrics().density;
        labels = context.getResources().getStringArray(R.array.recharge_progress_list);
        // Default circle and line colour is semi-transparent white; each XML attribute overrides
        // its own colour.
        backgroundColor = Color.parseColor("#55FFFFFF");
        lineColor = backgroundColor;
        activeColor = Color.WHITE;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BatteryChargeProgressView);
            backgroundColor = typedArray.getColor(R.styleable.BatteryChargeProgressView_background_color, backgroundColor);
            lineColor = typedArray.getColor(R.styleable.BatteryChargeProgressView_line_color, lineColor);
            activeColor = typedArray.getColor(R.styleable.BatteryChargeProgressView_active_color, activeColor);
            typedArray.recycle();
        }

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(backgroundColor);
        circlePaint.setAntiAlias(true);

        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(5);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(activeColor);

        // Copied from arcPaint, so labels start in activeColor.
        textPaint = new Paint(arcPaint);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(dpToPx(12));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(circlePaint);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);
        linePaint.setStrokeWidth(8);
        linePaint.setColor(lineColor);

        // One full turn per second at constant speed, repeated forever; it is not started here.
        animator = ValueAnimator.ofInt(0, 360);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setArcAngle(BatteryChargeProgressView.this, (int) animation.getAnimatedValue());
                BatteryChargeProgressView.this.invalidate();
            }
        });
        loadIcons(context);
        // Starts the rotation as soon as the view is built, with the first circle active.
        setActivePosition(0);
    }

    /**
     * Same bounds rule as getIcon: null when labels are missing or pos is past the end.
     */
    public final String getLabel(int pos) {
        if (labels != null && labels.length - 1 >= pos) {
            return labels[pos];
        }

        return null;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius = circleRadius = viewHeight / 4;
        // left offset that centres the circles and the connecting lines horizontally
        int startPos = (viewWidth - (segmentCount * 2 + segmentCount - 1) * radius) / 2;
        for (int i = 0; i < segmentCount; i++) {
            // Circle i's centre is startPos plus one radius plus three radii (a diameter and a
            // gap) per earlier circle: 315, 465, 615 and 765 with startPos 265 and radius 50.
            float cirX = startPos + ((i + 1) * circleRadius) + (i * radius) + (i * circleRadius);
            float cirY = viewHeight / 2f;
            canvas.drawCircle(cirX, cirY, circleRadius, circlePaint);

            // Each line fills the gap left of circle i, from the previous circle's right edge to
            // this one's left edge: for i = 1, from 365 to 415.
            if (i > 0 && i <= segmentCount - 1) {
                float lineStartX = startPos + (2 * circleRadius) * i + radius * (i - 1);
                canvas.drawLine(lineStartX, cirY, lineStartX + radius, cirY, linePaint);
            }

            if (i == activePosition) {
                RectF arcRect = new RectF();
                arcRect.left = cirX - circleRadius;
                arcRect.top = cirY - circleRadius;
                arcRect.right = cirX + circleRadius;
                arcRect.bottom = cirY + circleRadius;
                // Sweeps 350 of 360 degrees, leaving a 10 degree gap that turns with arcAngle.
                canvas.drawArc(arcRect, arcAngle, 350, false, arcPaint);
            }

            String text = getLabel(i);

            if (!TextUtils.isEmpty(text)) {
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float textHeight = fontMetrics.bottom - fontMetrics.top;
                // Centred under the circle; the baseline sits one text height below its bottom.
                canvas.drawText(text, cirX, textHeight + cirY + circleRadius, textPaint);
            }

            // The bitmap is drawn at its own size, centred on the circle, with the source rect
            // covering the whole image.
            Bitmap icon = getIcon(i);
            if (icon != null) {
                Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
                Rect rect = new Rect((int) (cirX - icon.getWidth() / 2), (int) (cirY - icon.getHeight() / 2),
                        (int) (cirX - icon.getWidth() / 2) + icon.getWidth(), (int) (cirY - icon.getHeight() / 2) + icon.getHeight());
                canvas.drawBitmap(icon, src, rect, textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When unconstrained, width falls back to the screen width and height to half that width
        // (150dp if it is 0); setMeasuredDimension then replaces the size super chose.
        viewWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec
                .getSize(widthMeasureSpec) : getResources().getDisplayMetrics().widthPixels;
        viewHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec
                .getSize(heightMeasureSpec) : (viewWidth > 0 ? viewWidth / 2 : dpToPx(150));
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Relies on viewHeight from onMeasure.
        scaleIcons();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the rotation paused when the view left its window.
        animator.resume();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.pause();
    }

    /**
     * Updates the arc and the labels together, since both paints carry activeColor.
     */
    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        arcPaint.setColor(activeColor);
        textPaint.setColor(activeColor);
        invalidate();
    }

    public void setActivePosition(int activePosition) {
        // The first call starts the endless rotation; onDetachedFromWindow pauses it.
        if (animator != null && !animator.isStarted())
            animator.start();
        // No invalidate here; the running animator redraws on its next frame.
        this.activePosition = activePosition;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        circlePaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * With the default four circles, 100 or more gives position 3, 80–99 gives 2, 50–79 gives 1,
     * and anything lower, including negatives, gives 0.
     */
    public void setBatteryPowerScale(int capacity) {
        int pos = 0;
        if (capacity >= 100) {
            pos = this.segmentCount - 1;
        } else if (capacity >= 80) {
            pos = this.segmentCount - 2;
        } else if (capacity >= 50) {
            pos = this.segmentCount - 3;
        }

        setActivePosition(pos);
    }

    /**
     * Stored as given and not invalidated; these bitmaps keep their size until scaleIcons runs on
     * the next size change.
     */
    public void setIcons(Bitmap[] icons) {
        this.icons = icons;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);
        invalidate();
    }

    /**
     * Stores only the count; the next draw lays out that many circles.
     */
    public void setNum(int num) {
        this.segmentCount = num;
    }

    /**
     * Stored without a redraw; getLabel returns null for circles past its end.
     */
    public void setTextArrays(String[] labels) {
        this.labels = labels;
    }


}
