/*
 * Binds a list of strings as checkable rows. The selected index is shared state: bindItem checks
 * the row whose layout position equals it, and a click stores the clicked row's position and
 * redraws every row, so the previous check is cleared.
 */
package app.balance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import app.config.ResourceIds;
import app.adapter.BaseItemAdapter;
import app.holder.BaseViewHolder;

public final class SingleChoiceAdapter extends BaseItemAdapter<String> {
   /**
    * -1 means no row is selected, since no layout position equals it.
    */
   public int selectedPosition = -1;

   public SingleChoiceAdapter(Context context, int layoutId) {
      super(context, layoutId);
   }

   @Override
   public void bindItem(final BaseViewHolder holder, String item) {
      CheckedTextView amountView = (CheckedTextView)holder.itemView.findViewById(ResourceIds.tv_amount);
      amountView.setText(item);
      CheckedTextView checkedView = (CheckedTextView)holder.itemView.findViewById(ResourceIds.tv_amount);
      boolean checked;
      if(this.selectedPosition == holder.getLayoutPosition()) {
         checked = true;
      } else {
         checked = false;
      }

      checkedView.setChecked(checked);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Reads the layout position at click time, so the stored index matches where the row
            // is now.
            SingleChoiceAdapter.this.setSelectedPosition(holder.getLayoutPosition());
            SingleChoiceAdapter.this.notifyDataSetChanged();
         }
      });
   }

   public final int getSelectedPosition() {
      return this.selectedPosition;
   }

   public final void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
   }
}
