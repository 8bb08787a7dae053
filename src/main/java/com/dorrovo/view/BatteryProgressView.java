/*
 * Draws a battery outline with charge segments, a terminal tip, an optional plug icon and optional
 * text, and while charging makes the empty segments blink. Setters store the power, plug state,
 * colours and options. onDraw recomputes the whole layout from viewWidth, viewHeight, lineWidth
 * and insideMargin on every frame and passes it to drawSegments, drawRemaining, drawPlug, drawText
 * and drawPlugTip through fields, so those helpers depend on running after that setup. An endless
 * 0..255 animator, started by setPower or setDuration, writes remainingAlpha and invalidates on
 * each frame.
 */
package com.dorrovo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.parking.yobo.R;

public class BatteryProgressView extends View {
    public Paint outlinePaint;
    public Paint fillPaint;
    /**
     * Fills the charge segments and also draws the plug icon.
     */
    public Paint batteryPaint;
    public Paint textPaint;
    public RectF batteryRect;
    public RectF segmentRect;
    /**
     * Vertical extent of the segments, set by onDraw before the helpers run.
     */
    public float batteryTop;
    public float batteryBottom;
    /**
     * Left edge of the first segment; drawRemaining shifts it, and onDraw sets it again on each
     * frame.
     */
    public float contentLeft;
    public float density;
    /**
     * Runs 0..255 with the animator; drawRemaining turns it into per-segment visibility or a
     * shared alpha.
     */
    public int remainingAlpha;
    public Paint remainingPaint;
    /**
     * Charge in percent, 20 until setPower is called.
     */
    public int power = 20;
    public int batteryColor;
    public int batteryLineColor;
    public int batteryRemainingColor;
    /**
     * A BatteryManager plug type; 0 or below counts as unplugged, which hides the plug icon and
     * the blinking.
     */
    public int plugged = -1;
    public float lineWidth;
    public float plugWidth;
    public float plugHeight;
    public int segmentNum = 5;
    /**
     * filledSegments and remainingSegments are derived from power and segmentNum in onDraw, and
     * segmentWidth is each segment's width.
     */
    public int filledSegments;
    public int remainingSegments;
    public float segmentWidth;
    public float insideMargin;
    public int viewWidth;
    public int viewHeight;
    public Bitmap plugBitmap;
    public boolean plugEnabled;
    public boolean remainingPowerEnabled = true;
    public boolean textScaleEnabled;
    public float outsideRound = 5f;
    public float powerRound = 5f;
    public ValueAnimator animator;
    /**
     * 1 lights the empty segments one after another; any other value fades them all together with
     * remainingAlpha.
     */
    public int animationType = 1;
    public int duration = 3000;
    public String text;
    public float innerHeight;
    public float innerWidth;

    public BatteryProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public BatteryProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Static setter called from the animator listener; it returns the value it stored.
     */
    public static int setRemainingAlpha(BatteryProgressView batteryProgressView, int animatedValue) {
        batteryProgressView.remainingAlpha = animatedValue;
        return animatedValue;
    }

    public int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public final void init(Context context, AttributeSet attrs) {
        batteryRect = new RectF();
        segmentRect = new RectF();
        density = getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BatteryProgressView);
            // Colours default to white, and batteryLineColor copies batteryColor, so the outline
            // starts in the fill colour.
            batteryColor = typedArray.getColor(R.styleable.BatteryProgressView_battery_color, Color.WHITE);
            batteryRemainingColor = typedArray.getColor(R.styleable.BatteryProgressView_battery_remaining_color, Color.WHITE);
            batteryLineColor = batteryColor;
            lineWidth = typedArray.getDimension(R.styleable.BatteryProgressView_battery_line_width, dpToPx(2));
            insideMargin = typedArray.getDimension(R.styleable.BatteryProgressView_battery_inside_margin, dpToPx(5));
            outsideRound = typedArray.getDimension(R.styleable.BatteryProgressView_battery_outside_round, dpToPx(2));
            powerRound = typedArray.getDimension(R.styleable.BatteryProgressView_battery_power_round, dpToPx(2));
            typedArray.recycle();
        }

        // Covers both a zero attribute and no attributes at all; insideMargin has no such fallback
        // and stays 0 without XML.
        if (lineWidth == 0) {
            lineWidth = dpToPx(2);
        }
        outlinePaint = new Paint();
        // A color of 0 means nothing was read, so it falls back to white. For the same reason, fully
        // transparent black cannot be chosen.
        outlinePaint.setColor(batteryLineColor == 0 ? Color.WHITE : batteryLineColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(lineWidth);

        fillPaint = new Paint(outlinePaint);
        fillPaint.setStyle(Paint.Style.FILL);

        batteryPaint = new Paint();
        batteryPaint.setColor(batteryColor == 0 ? Color.WHITE : batteryColor);
        batteryPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(outlinePaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(25));
        textPaint.setStrokeWidth(1);
        textPaint.setTextAlign(Paint.Align.CENTER);

        remainingPaint = new Paint(batteryPaint);
        remainingPaint.setStyle(Paint.Style.FILL);
        remainingPaint.setColor(batteryRemainingColor == 0 ? Color.WHITE : batteryRemainingColor);
        // Endless 0..255 ramp over duration milliseconds, fast at first and then slowing; only
        // setPower or setDuration starts it.
        animator = ValueAnimator.ofInt(0, 255);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRemainingAlpha(BatteryProgressView.this, (int) animation.getAnimatedValue());
                BatteryProgressView.this.invalidate();
            }
        });
    }

    public final void drawSegments(Canvas canvas) {
        // Segment i starts at contentLeft + i × (insideMargin + segmentWidth): with margin 10 and
        // width 52 the lefts are 0, 62 and 124 past contentLeft.
        for (int i = 0; i < filledSegments; i++) {
            segmentRect.set(contentLeft + insideMargin * i + i * segmentWidth, batteryTop,
                    contentLeft + insideMargin * i + (i + 1) * segmentWidth, batteryBottom);
            canvas.drawRoundRect(segmentRect, powerRound, powerRound, batteryPaint);
        }
    }

    public final void drawPlug(Canvas canvas, float batteryWidth) {
        if (plugged <= 0 || !plugEnabled) {
            return;
        }
        // plugWidth is the tip width; the icon is placed after the tip.
        float plugStartX = batteryWidth + plugWidth + insideMargin;
        float plugStartY;
        // setPlugged sets plugged and decodes plugBitmap together; the icon is drawn at its
        // decoded size.
        int iconWidth = plugBitmap.getWidth();
        int iconHeight = plugBitmap.getHeight();
        Rect src = new Rect(0, 0, iconWidth, iconHeight);
        // Centres the icon on the battery's middle, then lifts it by insideMargin.
        plugStartY = batteryTop + innerHeight / 2 - iconHeight / 2f - insideMargin;
        RectF plugRect = new RectF(plugStartX, plugStartY, plugStartX + iconWidth, plugStartY + iconHeight);
        canvas.drawBitmap(plugBitmap, src, plugRect, batteryPaint);
    }

    public final void drawPlugTip(Canvas canvas, float batteryWidth, float startTop) {
        // The tip is centred on startTop + innerHeight / 2, a quarter of innerHeight tall and
        // plugWidth wide, starting at x = batteryWidth.
        float plugStartY = startTop + innerHeight / 2 - plugHeight / 2;
        RectF plugRect = new RectF(batteryWidth, plugStartY, batteryWidth + plugWidth, plugStartY + plugHeight);
        canvas.drawRoundRect(plugRect, outsideRound, outsideRound, fillPaint);
    }

    // segments for the charge still missing, blinking while the device is plugged in
    public final void drawRemaining(Canvas canvas) {
        // Nothing blinks when full, unplugged or disabled.
        if (power >= 100 || plugged <= 0 || !remainingPowerEnabled) {
            return;
        }

        if (remainingSegments <= 0) {
            return;
        }

        // After this shift and the (filledSegments + 1) margins, the start lands at contentLeft +
        // filledSegments × (margin + width), just past the last filled segment; with 2 filled,
        // margin 10 and width 52 that is 124 in.
        contentLeft -= insideMargin;
        float remainingStartLeft = contentLeft + insideMargin * (filledSegments + 1) + filledSegments * segmentWidth;
        remainingPaint.setAlpha(remainingAlpha);
        // With 3 empty slots percent is 85: slot 0 always shows, slot 1 from alpha 85 and slot 2
        // from 170, so they fill in one by one and reset when the ramp restarts.
        int percent = 255 / remainingSegments;
        for (int i = 0; i < remainingSegments; i++) {
            if (animationType == 1) {
                if (remainingAlpha >= percent * i) {
                    remainingPaint.setAlpha(255);
                } else {
                    remainingPaint.setAlpha(0);
                }
            }
            segmentRect.set(
                    remainingStartLeft + insideMargin * i + i * segmentWidth,
                    batteryTop,
                    remainingStartLeft + insideMargin * i + (i + 1) * segmentWidth,
                    batteryBottom
            );

            canvas.drawRoundRect(segmentRect, outsideRound, outsideRound, remainingPaint);
        }
    }

    public final void drawText(Canvas canvas) {
        if (!textScaleEnabled) {
            return;
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Subtracting half of top plus bottom puts the text's vertical middle on the battery's
        // centre line; top is negative, so the baseline lands below centerY.
        int baseline = (int) (batteryRect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2);
        // Shows text when set, otherwise the percentage, such as "47%".
        canvas.drawText(TextUtils.isEmpty(text) ? (power + "%") : (text), batteryRect.centerX(), baseline, textPaint);
    }

    /**
     * Horizontal space reserved for the plug icon: its width plus a margin on each side, or 0 when
     * disabled or no icon is decoded.
     */
    public int getPluggedWidth() {
        if (plugEnabled && plugBitmap != null) {
            return (int) (plugBitmap.getWidth() + insideMargin * 2.0f);
        }

        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setPadding(10, 10, 10, 10);
        // What remains after the tip, two margins, two outline widths and the plug space.
        innerWidth = viewWidth - plugWidth - insideMargin * 2 - lineWidth * 2 - getPluggedWidth();
        innerHeight = viewHeight - insideMargin * 2 - lineWidth * 2;
        plugHeight = innerHeight / 4;
        plugWidth = lineWidth * 3;
        float batteryWidth = innerWidth + insideMargin * 2 + lineWidth * 2;
        // Centres the battery, tip and plug space together horizontally.
        float batteryLeft = (viewWidth - batteryWidth - plugWidth - getPluggedWidth()) / 2;
        float batteryStartLeft = batteryLeft + lineWidth;
        float batteryStartTop = viewHeight - innerHeight - insideMargin * 2 - lineWidth;
        batteryRect.set(batteryStartLeft, batteryStartTop, batteryWidth, batteryStartTop + innerHeight);
        canvas.drawRoundRect(batteryRect, outsideRound, outsideRound, outlinePaint);
        contentLeft = batteryStartLeft + insideMargin;
        batteryTop = batteryStartTop + insideMargin;
        batteryBottom = batteryTop + innerHeight - insideMargin * 2;
        // Integer arithmetic with the default 5 segments: 100 / 5 = 20, so power 47 fills 2 and
        // leaves 3 empty.
        filledSegments = power / (100 / segmentNum);
        remainingSegments = segmentNum - filledSegments;
        // Width left after the gaps, split evenly: innerWidth 300 and margin 10 give (300 - 40) /
        // 5 = 52.
        segmentWidth = (innerWidth - insideMargin * (segmentNum - 1)) / segmentNum;
        // drawSegments must run before drawRemaining, which shifts contentLeft.
        drawSegments(canvas);
        drawRemaining(canvas);
        drawPlug(canvas, batteryWidth);
        drawText(canvas);
        drawPlugTip(canvas, batteryWidth, batteryStartTop);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When unconstrained, width falls back to the screen width and height to a quarter of it
        // (100dp if that width is 0).
        this.viewWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec
                .getSize(widthMeasureSpec) : getResources().getDisplayMetrics().widthPixels;
        this.viewHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec
                .getSize(heightMeasureSpec) : (viewWidth > 0 ? viewWidth / 4 : dpToPx(100));
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the blinking paused when the view left its window.
        animator.resume();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.pause();
    }


    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }


    public void setBatteryColor(int batteryColor) {
        this.batteryColor = batteryColor;
        batteryPaint.setColor(batteryColor);
        invalidate();
    }

    public void setBatteryLineColor(int batteryLineColor) {
        this.batteryLineColor = batteryLineColor;
        // The tip's fillPaint was copied from outlinePaint and shares its colour.
        outlinePaint.setColor(batteryLineColor);
        fillPaint.setColor(batteryLineColor);
        invalidate();
    }

    public void setBatteryRemainingColor(int batteryRemainingColor) {
        this.batteryRemainingColor = batteryRemainingColor;
        remainingPaint.setColor(batteryRemainingColor);
        invalidate();
    }

    public void setDuration(int duration) {
        // Restarts the animator with the new length, so the blinking runs afterwards whatever the
        // power.
        if (animator.isRunning()) {
            animator.cancel();
        }

        this.duration = duration;
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Also reserves space through getPluggedWidth; no redraw is requested.
     */
    public void setPlugEnabled(boolean plugEnabled) {
        this.plugEnabled = plugEnabled;
    }

    public void setPlugged(int plugged) {
        this.plugged = plugged;
        int iconId;
        // AC and USB get their own icons, and every other value, including 0, gets the unknown
        // icon; each call decodes the resource at full size.
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            iconId = R.drawable.base_ic_socket;
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            iconId = R.drawable.base_ic_usb;
        } else {
            iconId = R.drawable.base_ic_unkonwn;
        }
        this.plugBitmap = BitmapFactory.decodeResource(getResources(), iconId);
        invalidate();
    }

    public void setPower(int power) {
        this.power = power;
        // Negative values store 0. The animator runs only while below 100, where drawRemaining
        // shows the blinking slots.
        if (power < 0) {
            this.power = 0;
        }
        if (power < 100 && !animator.isStarted())
            animator.start();
        else if (power >= 100)
            animator.cancel();
        invalidate();
    }

    public void setRemainingPowerEnabled(boolean remainingPowerEnabled) {
        this.remainingPowerEnabled = remainingPowerEnabled;
    }

    public void setSegmentNum(int segmentNum) {
        // Stored without a redraw; the new count applies at the next draw.
        this.segmentNum = segmentNum;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Text is drawn only while this is true; it is false by default.
     */
    public void setTextScaleEnabled(boolean textScaleEnabled) {
        this.textScaleEnabled = textScaleEnabled;
    }


}
