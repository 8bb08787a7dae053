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

    public final Context context;

    public MineAccountManagerAdapter(Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");

        this.context = context;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");

        View view = LayoutInflater.from(context).inflate(R.layout.mine_recycler_item_account_manager,
                viewGroup, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(BaseViewHolder baseViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(baseViewHolder, "holder");
        MineAccountManagerBean bean = getItem(i);

        // Rows are recycled, so the logo is hidden first and only the last rows turn it back on.
        UiUtils.setHidden((ImageView) baseViewHolder.itemView.findViewById(ResourceIds.iv_logo), true);
        ((TextView) baseViewHolder.itemView.findViewById(ResourceIds.tv_title)).setText(bean.getTitle());
        ((TextView) baseViewHolder.itemView.findViewById(ResourceIds.tv_hint)).setText(bean.getContent());
        // The arrow is shown only when the bean has more to open.
        UiUtils.setHidden((ImageView) baseViewHolder.itemView.findViewById(ResourceIds.iv_more), !bean.getHasMore());
        baseViewHolder.itemView.setBackgroundColor(bean.getBgColor());
        // 最后两项显示图标
        if (i >= getItemCount() - 2) {
            // Example: with 6 items, positions 4 and 5 show the logo.
            UiUtils.setHidden((ImageView) baseViewHolder.itemView.findViewById(ResourceIds.iv_logo), false);
            // A non-positive icon id skips setImageResource, so the view keeps whatever image it
            // last held.
            if (bean.getIconResId() > 0) {
                ((ImageView) baseViewHolder.itemView.findViewById(ResourceIds.iv_logo)).setImageResource(bean.getIconResId());
            }
        }

    }
}
