/*
 * Fills share list rows from ShareBean items, showing each bean's title and, when it carries a
 * positive icon resource id, its logo.
 */
package app.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.parking.yobo.R;
import com.parking.yobo.bean.ShareBean;

import app.config.ResourceIds;

import app.holder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;

/**
 * 分享列表适配器
 */
public final class ShareAdapter extends BaseItemAdapter<ShareBean>{
    public ShareAdapter(@NotNull Context context) {
        super(context, R.layout.view_recycler_item_share);
    }

    @Override
    public void bindItem(@NotNull BaseViewHolder baseHolder, @NotNull ShareBean item) {
        // An id of zero or below means no icon, so setImageResource is not called and the logo
        // view keeps its current image.
        if (item.getIconResId() > 0) {
            baseHolder.itemView.<ImageView>findViewById(ResourceIds.iv_logo)
                    .setImageResource(item.getIconResId());
        }
        TextView tvTitle = baseHolder.itemView.findViewById(ResourceIds.tv_title);
        tvTitle.setText(item.getTitle());
    }
}
