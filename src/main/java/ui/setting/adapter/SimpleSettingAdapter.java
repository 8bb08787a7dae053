/*
 * Binds a settings row into a layout given by the caller: the title always, and the icon only when
 * the item has a positive resource id.
 */
package ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BaseItemAdapter;
import app.holder.BaseViewHolder;

import com.parking.yobo.ui.setting.bean.SettingListBean;

import app.config.ResourceIds;

import org.jetbrains.annotations.NotNull;

public final class SimpleSettingAdapter extends BaseItemAdapter<SettingListBean> {

    public SimpleSettingAdapter(Context context, int layoutResID) {
        super(context, layoutResID);
    }

    @Override
    public void bindItem(@NotNull BaseViewHolder baseHolder, @NotNull SettingListBean item) {
        View itemView = baseHolder.itemView;
        ((TextView) itemView.findViewById(ResourceIds.tv_title)).setText(item.getTitle());
        // A zero or negative id leaves the icon view untouched.
        if (item.getIconRes() > 0) {
            ((ImageView) itemView.findViewById(ResourceIds.iv_logo)).setImageResource(item.getIconRes());
        }
    }
}
