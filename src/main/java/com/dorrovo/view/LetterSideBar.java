package com.dorrovo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.parking.yobo.R;

/**
 *   A letter column for fast side-scrolling through a list.
 *
 * <pre>
 *     <com.dorrovo.view.LetterSideBar
 *         android:id="@+id/side"
 *         android:layout_width="30dp"
 *         android:layout_height="match_parent"/>
 * </pre>
 *
 *  Controllable properties:
 *      lsb_font_size :字体大小
 *      lsb_bg_color: 背景色
 *      lsb_font_color： 字体颜色
 *      lsb_font_active_color: 触摸激活颜色
 *      lsb_bg_active_color: 背景激活色
 */
public class LetterSideBar extends View {
    // the letter column in the side bar
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q","R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"};

    /**
     * The overlay is optional. It is shown while touching and hidden on ACTION_UP or
     * ACTION_CANCEL.
     */
    public TextView overlayTextView; // the hint TextView showing the touched letter
    public OnTouchingLetterChangedListener listener; // the letter touch listener
    /**
     * -1 means no letter is selected. It is set again on every ACTION_UP or ACTION_CANCEL.
     */
    public int currentIndex = -1; // last selected letter

    public int bgColor; // the Background color
    public int activeBgColor;
    public int fontColor; // font's color
    public int activeFontColor;
    public int textSize; // font's size

    public Paint paint;

    public LetterSideBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LetterSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public final int dp2px(float dpValue) {
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        textSize = dp2px(14);
        paint = new Paint();
        fontColor = Color.parseColor("#009ff0");
        activeFontColor = Color.parseColor("#ffffff");
        bgColor = Color.TRANSPARENT;
        activeBgColor = Color.parseColor("#55000000");

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LetterSideBar);
            // lsb_font_size is a dimension and is read as pixels. The 14 dp default applies when
            // it is absent.
            textSize = arr.getDimensionPixelSize(R.styleable.LetterSideBar_lsb_font_size, textSize);
            fontColor = arr.getColor(R.styleable.LetterSideBar_lsb_font_color, fontColor);
            activeFontColor = arr.getColor(R.styleable.LetterSideBar_lsb_font_active_color, activeFontColor);
            bgColor = arr.getColor(R.styleable.LetterSideBar_lsb_bg_color, bgColor);
            activeBgColor = arr.getColor(R.styleable.LetterSideBar_lsb_bg_active_color, activeBgColor);
            arr.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldIndex = currentIndex;
        // This maps y onto the 27 letters. For example, height 540 and y 100 give (int) (100 / 540
        // * 27) = 5, which is "F". Touches outside the view give an index out of range, and those
        // are ignored.
        final int index = (int) (y / getHeight() * letters.length);

        // Every action except ACTION_UP and ACTION_CANCEL keeps the bar in its active state.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(activeBgColor);
            // The listener and overlay fire only when the index changes, so moving within one
            // letter's slot does not repeat callbacks.
            if (oldIndex != index) {
                if (index >= 0 && index < letters.length) {
                    if (null != listener) {
                        listener.onTouchingLetterChanged(letters[index]);
                    }
                    if (null != overlayTextView) {
                        overlayTextView.setText(letters[index]);
                        overlayTextView.setVisibility(View.VISIBLE);
                    }
                    currentIndex = index;
                    invalidate();
                }
            }
        } else {
            setBackgroundColor(bgColor);
            currentIndex = -1;
            invalidate();
            if (null != overlayTextView) {
                overlayTextView.setVisibility(View.INVISIBLE);
            }
        }
        // Consumes every event so the bar keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer slot height. For example, 540 / 27 = 20, and each letter's baseline sits at the
        // bottom of its slot.
        int singleHeight = height / letters.length;
        // draw each letter
        for (int i=0; i<letters.length; i++) {
            paint.setColor(fontColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            // if letter is selected, render by different color
            if (i == currentIndex) {
                paint.setColor(activeFontColor);
                paint.setFakeBoldText(true);
            }
            // center the letter
            float xPos = width / 2.0f - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // The selected letter turns on fake bold, so the paint is reset and every property is
            // set again for each letter.
            paint.reset(); // reset paint for the next letter
        }

        setBackgroundColor(currentIndex == -1 ? bgColor : activeBgColor);
    }

    /**
     * set up listener for the letter column
     * @param listener
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * set up overlay hint view
     * @param overlayTextView
     */
    public void setTextView(TextView overlayTextView) {
        this.overlayTextView = overlayTextView;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
