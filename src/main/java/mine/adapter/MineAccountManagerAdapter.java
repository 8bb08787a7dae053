/*
 * Binds account-management rows from MineAccountManagerBean items into an inflated row layout,
 * setting title, content, the iv_more view's visibility and the row background per bean. The logo
 * view is hidden on each bind and shown again only for the last two positions, where a positive
 * icon resource id is drawn into it.
 */
package mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;
import com.parking.yobo.R;
import com.parking.yobo.ui.mine.bean.MineAccountManagerBean;

import app.config.ResourceIds;
import app.holder.BaseViewHolder;
import app.util.UiUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * 帐号管理适配器
 */
public final class MineAccountManagerAdapter extends BaseRecyclerLoadMoreAdapter<MineAccountManagerBean> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    public final Context context;

    public MineAccountManagerAdapter(Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");

        this.context = context;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        // attachToRoot is false, so the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.mine_recycler_item_account_manager,
                parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        MineAccountManagerBean bean = getItem(position);

        // The logo is hidden first on every bind because a recycled holder may still show the icon
        // from one of the last two rows; without this reset a reused view could show it on an
        // earlier row.
        UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.iv_logo), true);
        ((TextView) holder.itemView.findViewById(ResourceIds.tv_title)).setText(bean.getTitle());
        ((TextView) holder.itemView.findViewById(ResourceIds.tv_hint)).setText(bean.getContent());
        // The hidden flag is the inverse of getHasMore, so the arrow shows only when the bean has
        // more.
        UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.iv_more), !bean.getHasMore());
        holder.itemView.setBackgroundColor(bean.getBgColor());
        // 最后两项显示图标
        if (position >= getItemCount() - 2) {
            // With getItemCount() returning 5, positions 3 and 4 pass the threshold and show the
            // logo; with 1 item, position 0 passes too.
            UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.iv_logo), false);
            // A resource id of 0 or less sets no image, so the view keeps the image it already
            // holds.
            if (bean.getIconResId() > 0) {
                ((ImageView) holder.itemView.findViewById(ResourceIds.iv_logo)).setImageResource(bean.getIconResId());
            }
        }

    }
}
