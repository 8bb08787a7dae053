/*
 * Binds each string of the history data filter popup into a row whose tv_content text view shows
 * the string as it is.
 */
package app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.parking.yobo.R;

import app.config.ResourceIds;

import app.holder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;

/**
 * 历史记录筛选适配器
 */
public final class HistoryFilterAdapter extends BaseItemAdapter<String>{
    public HistoryFilterAdapter(@NotNull Context context) {
        // Every row inflates the same popup filter item layout.
        super(context, R.layout.view_recycler_item_popup_history_data_filter);
    }

    @Override
    public void bindItem(@NotNull BaseViewHolder baseHolder, @NotNull String item) {
        TextView tvContent = baseHolder.itemView.findViewById(ResourceIds.tv_content);
        tvContent.setText(item);
    }
}
