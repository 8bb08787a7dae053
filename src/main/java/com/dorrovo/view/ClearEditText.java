/*
 * Adds a clear button to an edit text, kept in the right compound-drawable slot. The view is its
 * own focus listener and text watcher, and each event puts the clear drawable into that slot or
 * empties it. A touch released over the slot runs the click callback or empties the text.
 * initClearIcon must run first, since it picks the drawable, sets its bounds and registers the
 * listeners.
 */
package com.dorrovo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.parking.yobo.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 带 clear键 的
 *
 */
public final class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * clear键
     */
    public Drawable clearDrawable;
    /**
     * clear键被点击了
     */
    public Function0<Unit> onClearIconClickListener;
    /**
     * clear键宽度
     */
    public int clearIconWidth = clearIconHeight = getResources().getDimensionPixelSize(R.dimen.dip_fourteen);
    /**
     * clear键高度
     */
    public int clearIconHeight;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Uses the platform edit text style as the default.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * Icon width and height both default to the dip_fourteen dimension; without cet_drawable_icon
     * the field stays null and initClearIcon picks a fallback.
     */
    public ClearEditText(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
            clearDrawable = array.getDrawable(R.styleable.ClearEditText_cet_drawable_icon);
            clearIconWidth = array.getDimensionPixelOffset(R.styleable.ClearEditText_cet_drawable_width, clearIconWidth);
            clearIconHeight = array.getDimensionPixelOffset(R.styleable.ClearEditText_cet_drawable_height, clearIconHeight);
            array.recycle();
        }
        initClearIcon();
    }

    /**
     * Falls back to a right drawable set in XML, then to the bundled close icon. Bounds are set
     * here because setCompoundDrawables uses them as given. Registering the focus listener
     * replaces any earlier one.
     */
    public final void initClearIcon() {
        if (clearDrawable == null) {
            Drawable[] compoundDrawables = getCompoundDrawables();
            //取得右边的DrawableRight ,即我们设置的默认图片
            clearDrawable = compoundDrawables[2];
            if (clearDrawable == null) {
                clearDrawable = getResources().getDrawable(R.drawable.view_clear_edittext_close);
            }
        }
        if (clearDrawable != null) {
            //设置clear键显示的宽度和高度
            clearDrawable.setBounds(0, 0, clearIconWidth, clearIconHeight);
            // 默认设置隐藏图标
            setClearIconVisible(false);
            // 设置焦点改变的监听
            setOnFocusChangeListener(this);
            // 设置输入框里面内容发生改变的监听
            addTextChangedListener(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Losing focus hides the icon even with text present.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        final Editable text = getText();
        if (text != null) {
            setClearIconVisible(hasFocus && text.length() > 0);
        }
    }

    // 删除键显示与隐藏(因为我们只需要，在输入的时候显示删除键，所以我们设置监听)
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (s != null) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 设置清除图标的显示与隐藏
     *
     * @param isVisible true:显示   false:隐藏
     */
    public final void setClearIconVisible(boolean isVisible) {
        // Only index 2, the right slot, changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                isVisible ? clearDrawable : null, getCompoundDrawables()[3]);
    }

    /**
     * 当手指抬起的位置在clear键的区域，则默认清空输入框
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A hidden icon empties slot 2, so touches act as normal. The hit zone is the drawable's
        // intrinsic width left of the right padding: width 600, padding 20, intrinsic 42 give 538
        // to 580, which may differ from the bounds set here. The event always continues to super.
        Drawable[] compoundDrawables = this.getCompoundDrawables();
        if (compoundDrawables[2] == null) {
            return super.onTouchEvent(event);
        }
        if (event == null) {
            return super.onTouchEvent(null);
        }
        // 抬起时，判断x是否落在右侧clear键图标的宽度范围内
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawable = this.clearDrawable;
            if (drawable != null) {
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - drawable.getIntrinsicWidth()) &&
                        (event.getX() < (getWidth() - getPaddingRight()));
                if (touchable) {
                    // With a listener set the text is left alone.
                    if (onClearIconClickListener == null) {
                        setText("");
                    } else {
                        onClearIconClickListener.invoke();
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public final Drawable getClearDrawable() {
        return clearDrawable;
    }

    /**
     * Unlike setClearDrawable, sets no bounds and registers nothing.
     */
    public final void setMClearDrawable(Drawable drawable) {
        this.clearDrawable = drawable;
    }

    /**
     * clear键被点击的监听
     */
    public final Function0<Unit> getOnClearIconClickListener() {
        return onClearIconClickListener;
    }

    public final void setOnClearIconClickListener(Function0<Unit> listener) {
        this.onClearIconClickListener = listener;
    }

    /**
     * null makes initClearIcon choose a fallback again.
     */
    public final void setClearDrawable(Drawable clearDrawable) {
        this.clearDrawable = clearDrawable;
        initClearIcon();
    }
}
