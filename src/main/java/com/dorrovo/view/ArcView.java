/*
 * Draws a filled shape whose lower edge is a quadratic curve bowing upward, over the view's own
 * background. The constructor reads the colours and the maximum arc height from XML, and onMeasure
 * records the size. onDraw rebuilds the path on every frame from viewWidth, viewHeight and
 * arcHeight. setArcHeight clamps the height into 0..maxArcHeight and posts a redraw, and
 * getBezierArcMaxHeight reads the path bounds left by the last onDraw.
 */
package com.dorrovo.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import kotlin.math.MathKt;
import com.parking.yobo.R;

public final class ArcView extends View {
   /**
    * Fill paint for the shape; it carries backgroundColor, while activeColor becomes the view
    * background seen below the curve.
    */
   public Paint paint;
   /**
    * Filled by onDraw from the path; it stays all zero until the first draw.
    */
   public RectF bounds;
   public Path path;
   public int viewWidth;
   public int viewHeight;
   public int backgroundColor = Color.BLUE;
   public int activeColor = Color.WHITE;
   /**
    * Upper limit for arcHeight in pixels; 100dp when not set in XML.
    */
   public int maxArcHeight;
   private int arcHeight;

   public ArcView(Context context) {
      this(context, null);
   }

   public ArcView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      TypedArray array;
      if (attrs != null) {
         array = context.obtainStyledAttributes(attrs, R.styleable.ArcView);
         // Read order matters: activeColor falls back to backgroundColor (blue), then
         // backgroundColor falls back to the activeColor just read, so setting only
         // arc_active_color gives both colours that value.
         this.activeColor = array.getColor(R.styleable.ArcView_arc_active_color, this.backgroundColor);
         this.backgroundColor = array.getColor(R.styleable.ArcView_arc_background_color, this.activeColor);
         this.maxArcHeight =
            array.getDimensionPixelOffset(R.styleable.ArcView_max_arc_height, this.dpToPx(100.0f));
         array.recycle();
      } else {
         // Without attributes the field defaults stay: blue fill over a white background.
         this.maxArcHeight = this.dpToPx(100.0F);
      }

      this.arcHeight = this.maxArcHeight;
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(this.backgroundColor);

      bounds = new RectF();
      path = new Path();
      this.setBackgroundColor(this.activeColor);
   }

   /**
    * Rounds to the nearest pixel: 100dp at density 2.625 gives 262.5 + 0.5, truncated to 263.
    */
   public final int dpToPx(float dp) {
      Resources resources = this.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      return (int) (dp * metrics.density + 0.5f);
   }

   public final void resetArcHeight() {
      this.setArcHeight(this.maxArcHeight);
   }

   public final int getArcHeight() {
      return this.arcHeight;
   }

   /**
    * The two sums differ only in left and top, so the result is half of bounds.bottom, rounded,
    * when left equals top and the sum is positive; otherwise 0. Bounds (0, 0, 1080, 300) give 150,
    * and the all-zero bounds before the first draw give 0.
    */
   public final int getBezierArcMaxHeight() {
      RectF rect = this.bounds;
      if (rect != null) {
         float h1 = rect.left + rect.bottom;
         float h2 = rect.top + rect.bottom;
         if (h1 == h2) {
            if (!(h1 <= 0)) {
               return MathKt.roundToInt(h1 / 2);
            }
         }
      }

      return 0;
   }

   public final int getMaxArcHeight() {
      return this.maxArcHeight;
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      Path shape = this.path;
      if (shape != null) {
         shape.reset();
         // The path goes down the left side, along the curve to the bottom-right corner, up to the
         // top-right corner and back, so the fill covers everything above the curve.
         shape.moveTo(0.0F, 0.0F);
         shape.lineTo(0.0F, (float) this.viewHeight);
         // bottom edge is a quadratic curve lifted by arcHeight at its middle
         float x0 = (float) this.viewWidth / 2.0f;
         // A quadratic curve reaches only halfway to its control point: with viewHeight 300 and
         // arcHeight 100 the control y is 200 and the curve's middle sits at y 250.
         float y0 = (float) this.viewHeight - (float) this.arcHeight;
         float x1 = (float) this.viewWidth;
         float y1 = (float) this.viewHeight;
         shape.quadTo(x0, y0, x1, y1);
         shape.lineTo((float) this.getWidth(), 0.0F);
         shape.close();
         // Kept for getBezierArcMaxHeight.
         shape.computeBounds(bounds, true);
         Paint drawPaint = paint;
         if (drawPaint == null) {
            throw new NullPointerException();
         }

         canvas.drawPath(shape, drawPaint);
      }

   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // In UNSPECIFIED mode the size from an earlier pass is kept, and it starts at 0.
      if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
         viewWidth = MeasureSpec.getSize(widthMeasureSpec);
      }

      if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
         viewHeight = MeasureSpec.getSize(heightMeasureSpec);
      }

   }

   public final void setArcHeight(int height) {
      // Clamps into 0..maxArcHeight: 150 with a maximum of 100 becomes 100, and -5 becomes 0.
      if (height > this.maxArcHeight) {
         this.arcHeight = this.maxArcHeight;
      } else {
         this.arcHeight = height;
      }

      if (this.arcHeight < 0) {
         this.arcHeight = 0;
      }

      // After the clamp the value is never negative, so each call posts a redraw; postInvalidate
      // may be called from any thread.
      if (this.arcHeight >= 0) {
         this.postInvalidate();
      }

   }
}
