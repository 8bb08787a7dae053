/*
 * Shows quick-lock rows in a load-more recycler list, inflating the same fixed layout for every
 * item.
 */
package app.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;
import com.parking.yobo.R;

import app.holder.BaseViewHolder;

public final class QuickLockAdapter extends BaseRecyclerLoadMoreAdapter<String> {
   public final Context context;

   public QuickLockAdapter(Context context) {
      super();
      this.context = context;
   }

   /**
    * Nothing is bound, so the String items only set the row count and each row shows the layout's
    * static content.
    */
   @Override
   public void bindItemViewHolder(BaseViewHolder holder, int position) {
   }

   @Override
   public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(this.context).inflate(R.layout.car_recycler_item_quick_lock_park, parent, false);
      return new BaseViewHolder(view);
   }
}
