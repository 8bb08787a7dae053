package com.dorrovo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 *   A ScrollView which contains only one child ( contentView).
 * Supports an over-scroll rebound effect.
 *
 * Usage：
 *   <pre>
 *     <com.dorrovo.view.ReboundScrollView
 *         android:id="@+id/content_root"
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent">
 *
 *        Only one child here...
 *     </com.dorrovo.view.ReboundScrollView>
 *   </pre>
 *
 */
public class ReboundScrollView extends ScrollView {
    /**
     * All rebound logic is skipped while this is null.
     */
    public View contentView; // the only child; null until inflated

    public Rect originalRect = new Rect(); // content View's original location
    public boolean atTop = false; // is the cursor at the top
    public boolean atBottom = false; // is the cursor at the bottom
    public boolean moved = false; // the content View moved or not

    public float touchStartY; // Y coordinate of starting point pressed

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is also true when the content is shorter than the viewport. In that case atTop and
     * atBottom are both true and dragging either way moves the content.
     */
    public final boolean isAtTop() {
        return (getScrollY() == 0)
                || (contentView.getHeight() < (getHeight() + getScrollY()));
    }

    public final boolean isAtBottom() {
        // For example, content 1000 px high, view 600 px and scrollY 400 means the bottom is
        // reached.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: // fingers pressed
                atTop = isAtTop();
                atBottom = isAtBottom();
                touchStartY = ev.getY();
                break;

            case MotionEvent.ACTION_UP: // fingers leaved
            case MotionEvent.ACTION_CANCEL: // a parent took the gesture over
                // The layout is restored at once. The 300 ms animation only slides the drawing
                // back from the dragged position.
                if (moved) {
                    // set up the rebound animation
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                            contentView.getTop(), originalRect.top);
                    translateAnimation.setDuration(300);
                    contentView.startAnimation(translateAnimation);
                    contentView.layout(originalRect.left, originalRect.top,
                            originalRect.right, originalRect.bottom);

                    atTop = false;
                    atBottom = false;
                    moved = false;
                }
                break;

            case MotionEvent.ACTION_MOVE: // fingers touching moves
                if (atTop || atBottom) {
                    // Measured from touchStartY, which is the point where the edge was reached.
                    int offset = (int) (ev.getY() - touchStartY);
                    boolean needMove = (atTop && offset > 0)
                            || (atBottom && offset < 0)
                            || (atBottom && atTop);
                    if (needMove) {
                        // move contentView
                        int movePx = (int) (0.6f * offset);
                        contentView.layout(originalRect.left, originalRect.top + movePx,
                                originalRect.right, originalRect.bottom + movePx);
                        moved = true;
                        Log.i("ReboundScrollView", "dispatchTouchEvent: " + movePx);
                    }
                } else {
                    // Away from an edge, the start point keeps following the finger, so the offset
                    // counts only from where an edge is reached.
                    touchStartY = ev.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                }
                break;
        }
        // Events always reach ScrollView as well, so normal scrolling still works.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // originalRect is the rest position used for both the drag and the rebound. It is
        // refreshed on every layout.
        super.onLayout(changed, l, t, r, b);
        if (contentView == null) {
            return;
        }
        // record contentView 's location
        originalRect.set(contentView.getLeft(), contentView.getTop(),
                contentView.getRight(), contentView.getBottom());
    }
}
