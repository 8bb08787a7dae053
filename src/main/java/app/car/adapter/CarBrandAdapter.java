/*
 * Lists car brands as a recycler list of header rows and content rows. Each bean supplies its own
 * view type. createItemViewHolder inflates the head layout for type 1 and the content layout for
 * any other type. bindItemViewHolder sets the title and, for content rows, toggles the logo's
 * visibility.
 */
package app.car.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;
import com.parking.yobo.R;
import com.parking.yobo.ui.car.bean.CarBrandBean;

import app.config.ResourceIds;
import app.holder.BaseViewHolder;
import app.util.UiUtils;

public final class CarBrandAdapter extends BaseRecyclerLoadMoreAdapter<CarBrandBean> {
   public final Context context;

   public CarBrandAdapter(Context context) {
      super();
      this.context = context;
   }

   @Override
   public void bindItemViewHolder(BaseViewHolder holder, int position) {
      // Only types 1 and 2 are bound; rows of any other type are inflated with the content layout
      // but left untouched here.
      switch(this.getItemViewType(position)) {
      case 1:
         TextView headView = (TextView)holder.itemView.findViewById(ResourceIds.tv_head);
         headView.setText(this.getItem(position).getTitle());
         break;
      case 2:
         CarBrandBean bean = this.getItem(position);
         TextView contentView = (TextView)holder.itemView.findViewById(ResourceIds.tv_content);
         contentView.setText(this.getItem(position).getTitle());
         ImageView logoView = (ImageView)holder.itemView.findViewById(ResourceIds.iv_logo);
         // Passes true to setHidden when the icon URL is null or empty; no image is loaded here,
         // only the visibility changes.
         UiUtils.setHidden(logoView, TextUtils.isEmpty(bean.getIconUrl()));
         break;
      default:
      }

   }

   @Override
   public int getItemViewType(int position) {
      // The type comes from the data, so the header and content split is decided by how the bean
      // list is built.
      return this.getItem(position).getViewType();
   }

   @Override
   public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      BaseViewHolder viewHolder;
      switch(viewType) {
      case 1:
         View headView = LayoutInflater.from(this.context).inflate(R.layout.car_recycler_item_brand_head, parent, false);
         viewHolder = new BaseViewHolder(headView);
         break;
      default:
         View contentView = LayoutInflater.from(this.context).inflate(R.layout.car_recycler_item_brand_content, parent, false);
         viewHolder = new BaseViewHolder(contentView);
      }

      return viewHolder;
   }
}
