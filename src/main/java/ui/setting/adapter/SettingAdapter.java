/*
 * Binds a settings row into a layout given by the caller. It always sets the title, sets the icon
 * only for a positive resource id, and either shows the more indicator or fills the content text,
 * depending on whether the item has content.
 */
package ui.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BaseItemAdapter;
import app.holder.BaseViewHolder;
import app.util.UiUtils;

import com.parking.yobo.ui.setting.bean.SettingListBean;

import app.config.ResourceIds;

import org.jetbrains.annotations.NotNull;

public final class SettingAdapter extends BaseItemAdapter<SettingListBean> {

    public SettingAdapter(Context context, int layoutResID) {
        super(context, layoutResID);
    }

    @Override
    public void bindItem(@NotNull BaseViewHolder baseHolder, @NotNull SettingListBean item) {
        View itemView = baseHolder.itemView;
        ((TextView) itemView.findViewById(ResourceIds.tv_title)).setText(item.getTitle());
        // A zero or negative id leaves the icon view as it already is.
        if (item.getIconRes() > 0) {
            ((ImageView) itemView.findViewById(ResourceIds.iv_logo)).setImageResource(item.getIconRes());
        }
        // Empty content, null or "", passes false to setHidden for the more view and sets no
        // content text; otherwise it passes true and writes the content.
        if (TextUtils.isEmpty(item.getContent())) {
            UiUtils.setHidden(itemView.findViewById(ResourceIds.iv_more), false);
        } else {
            UiUtils.setHidden(itemView.findViewById(ResourceIds.iv_more), true);
            ((TextView) itemView.findViewById(ResourceIds.tv_content)).setText(item.getContent());
        }
    }
}
