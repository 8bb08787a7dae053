/*
 * Drives an on-screen keyboard grid in a RecyclerView from a list of key strings, where a null or
 * empty entry becomes the delete key. Each row's width is set at bind time from the screen width.
 * layoutMode 0 uses the nine-column layout, with special widths at a few positions, and any other
 * mode uses the ten-column layout. Clicks on either kind of key go to one listener with the bound
 * position, the string at that position and the current layoutMode.
 */
package app.car.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parking.yobo.R;

import app.config.ResourceIds;
import app.holder.BaseViewHolder;
import app.log.Logger;
import app.util.ScreenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.util.ArrayList;
import java.util.List;

public final class KeyboardAdapter extends RecyclerView.Adapter<BaseViewHolder> {
   public final Context context;
   /**
    * Receives position, key string and layout mode; while it is null, clicks do nothing.
    */
   public Function3<? super Integer, ? super String, ? super Integer, Unit> onKeyClickListener;
   public int layoutMode;
   /**
    * Callers fill this through getKeys; as with any RecyclerView adapter, changes appear only
    * after a notify call.
    */
   public final List<String> keys = new ArrayList<>();

   public KeyboardAdapter(Context context) {
      super();
      this.context = context;
   }

   public final int getLayoutMode() {
      return this.layoutMode;
   }

   public final List<String> getKeys() {
      return this.keys;
   }

   @Override
   public int getItemCount() {
      return this.keys.size();
   }

   @Override
   public int getItemViewType(int position) {
      byte viewType;
      // An empty key is the delete key.
      if(TextUtils.isEmpty(this.keys.get(position))) {
         // TextUtils.isEmpty is true for both null and zero-length strings.
         viewType = 2;
      } else {
         viewType = 1;
      }

      return viewType;
   }

   @Override
   public void onBindViewHolder(final BaseViewHolder holder, final int position) {
      int viewType = this.getItemViewType(position);
      switch(viewType) {
      case 1: {
         TextView keyView = (TextView)holder.itemView.findViewById(ResourceIds.tv_key);
         keyView.setText(this.keys.get(position));
         if(this.layoutMode == 0) {
            this.applyKeyLayout(holder.itemView, position);
         } else {
            this.applyDelLayout(holder.itemView, position);
         }

         if(holder.itemView != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View view) {
                  Function3<Integer, String, Integer, Unit> listener = KeyboardAdapter.this.getOnKeyClickListener();
                  if(listener != null) {
                     // The position is the one captured when this row was bound.
                     listener.invoke(position, KeyboardAdapter.this.getKeys().get(position), KeyboardAdapter.this.getLayoutMode());
                  }

               }
            });
         }
         break;
      }
      case 2: {
         if(this.layoutMode == 0) {
            this.applyKeyLayout(holder.itemView, position);
         } else {
            this.applyDelLayout(holder.itemView, position);
         }

         if(holder.itemView != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View view) {
                  Function3<Integer, String, Integer, Unit> listener = KeyboardAdapter.this.getOnKeyClickListener();
                  if(listener != null) {
                     listener.invoke(position, KeyboardAdapter.this.getKeys().get(position), KeyboardAdapter.this.getLayoutMode());
                  }

               }
            });
         }
         break;
      }
      default:
      }

   }

   @Override
   public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      BaseViewHolder viewHolder;
      switch(viewType) {
      // Type 2 uses the delete layout; every other type falls back to the key layout.
      case 2:
         View delView = LayoutInflater.from(this.context).inflate(R.layout.car_recycler_item_keyboard_del, parent, false);
         viewHolder = new BaseViewHolder(delView);
         break;
      default:
         View keyView = LayoutInflater.from(this.context).inflate(R.layout.car_recycler_item_keyboard_key, parent, false);
         viewHolder = new BaseViewHolder(keyView);
      }

      return viewHolder;
   }

   public final void setLayoutMode(int layoutMode) {
      this.layoutMode = layoutMode;
   }

   @SuppressWarnings("unchecked")
   public final Function3<Integer, String, Integer, Unit> getOnKeyClickListener() {
      return (Function3<Integer, String, Integer, Unit>)this.onKeyClickListener;
   }

   public final void setOnKeyClickListener(Function3<? super Integer, ? super String, ? super Integer, Unit> onKeyClickListener) {
      this.onKeyClickListener = onKeyClickListener;
   }

   // Ten equal columns without padding.
   public final void applyDelLayout(View view, int position) {
      // margin is 2 dp in pixels and is taken twice from the screen width and twice from each
      // column. With a 1080 px screen and a 6 px margin: (1080 - 12) / 10 = 106, minus 12 gives 94
      // px per key.
      int margin = ScreenUtils.INSTANCE.dpToPx(2.0F);
      int screenWidth = ScreenUtils.INSTANCE.getScreenWidth();
      int width = (screenWidth - margin * 2) / 10 - margin * 2;
      // Padding is zeroed so a recycled view that had key padding does not keep it.
      view.setPadding(0, 0, 0, 0);
      Logger.log("width: " + width + " paddingLeft: 0 paddingRight: 0");
      view.getLayoutParams().width = width;
   }

   // Nine columns; the keys at positions 18, 25, 26 and 31 get extra width and padding.
   public final void applyKeyLayout(View view, int position) {
      int margin = ScreenUtils.INSTANCE.dpToPx(2.0F);
      int screenWidth = ScreenUtils.INSTANCE.getScreenWidth();
      // With a 1080 px screen and a 6 px margin: (1080 - 12) / 9 = 118 after integer division,
      // minus 12 gives a base width of 106 px.
      int width = (screenWidth - margin * 2) / 9 - margin * 2;
      int paddingLeft = 0;
      int paddingRight = 0;
      switch(position) {
      case 18:
         // Position 18 gets padding of half a key plus one margin, 53 + 6 = 59, widening the key
         // to 165 px in the example above.
         paddingLeft = width / 2 + margin;
         width += paddingLeft;
         break;
      case 25:
         // Position 25 mirrors 18 on the right side: 59 px right padding, 165 px wide.
         paddingRight = width / 2 + margin;
         width += paddingRight;
         break;
      case 26:
         // Position 26 gets padding of two keys plus four margins, 212 + 24 = 236, giving 342 px.
         paddingLeft = width * 2 + margin * 4;
         width += paddingLeft;
         break;
      case 31:
         // Position 31 spans two keys plus the gap between them, 106 + 12 + 106 = 224 px, with no
         // padding.
         width += margin * 2 + width;
         break;
      default:
      }

      // Padding is set on every call, so positions outside the four cases clear any padding left
      // on a recycled view.
      view.setPadding(paddingLeft, 0, paddingRight, 0);
      Logger.log("width: " + width + " paddingLeft: " + paddingLeft + " paddingRight: " + paddingRight);
      view.getLayoutParams().width = width;
   }
}
