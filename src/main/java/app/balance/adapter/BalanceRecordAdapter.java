/*
 * Shows balance records in a load-more recycler list, one inflated row per record.
 * createItemViewHolder inflates the row and bindItemViewHolder fills its title, date and amount
 * views from the record at that position. A view is cleared whenever its source value is null.
 */
package app.balance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;
import com.parking.yobo.R;
import com.parking.yobo.ui.balance.bean.BalanceOrderBean;

import app.config.ResourceIds;
import app.holder.BaseViewHolder;
import app.util.DateFormatter;

public final class BalanceRecordAdapter extends BaseRecyclerLoadMoreAdapter<BalanceOrderBean.BalanceOrderData> {
   public final Context context;

   public BalanceRecordAdapter(Context context) {
      super();
      this.context = context;
   }

   @Override
   public void bindItemViewHolder(BaseViewHolder holder, int position) {
      BalanceOrderBean.BalanceOrderData data = this.getItem(position);
      // The same local is reused for the title view and then the date view.
      TextView textView = (TextView)holder.itemView.findViewById(ResourceIds.tv_title);
      textView.setText(data.getReturn_msg());
      textView = (TextView)holder.itemView.findViewById(ResourceIds.tv_date);
      DateFormatter formatter = DateFormatter.INSTANCE;
      Number addTime = data.getAdd_time();
      String date;
      if(addTime != null) {
         long seconds = addTime.longValue();
         // The timestamp is in seconds; the formatter expects milliseconds.
         date = formatter.format(seconds * 1000L);
      } else {
         // With no add time the date view is set to null, which leaves it empty.
         date = null;
      }

      textView.setText(date);
      Number amount = data.getAmount();
      if(amount != null) {
         // intValue drops any fraction, so an amount of 12.5 is shown as 12.
         int amountValue = amount.intValue();
         TextView amountView = (TextView)holder.itemView.findViewById(ResourceIds.tv_amount);
         amountView.setText(this.context.getString(R.string.balance_record_unit, new Object[]{String.valueOf(amountValue)}));
      } else {
         // A null amount clears the view instead of leaving text from a recycled row.
         ((TextView)holder.itemView.findViewById(ResourceIds.tv_amount)).setText(null);
      }

   }

   @Override
   public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      // Passing the parent with attachToRoot false gives the row the parent's layout params
      // without adding it; the RecyclerView attaches it later.
      View view = LayoutInflater.from(this.context).inflate(R.layout.balance_recycler_item_record, parent, false);
      return new BaseViewHolder(view);
   }
}
