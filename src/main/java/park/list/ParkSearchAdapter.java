/*
 * Shows park search entries in a load-more list, using one row layout for the whole list that is
 * picked by the adapter-wide viewType field rather than by each item. getItemViewType passes
 * viewType 0 or 1 through as the row type, createItemViewHolder inflates the layout for that type,
 * and bindItemViewHolder writes the item's name into the title view. setViewType only stores the
 * value, so it should be set before rows are created or bound.
 */
package park.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.holder.BaseViewHolder;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;
import com.parking.yobo.R;
import com.parking.yobo.ui.park.bean.ParkSearchBean;

import app.config.ResourceIds;

import org.jetbrains.annotations.NotNull;

/**
 * 搜索结果
 */
public final class ParkSearchAdapter extends BaseRecyclerLoadMoreAdapter<ParkSearchBean.ParkSearchData> {
    public final Context context;
    /**
     * 0 or 1 forces that row type for every position; any other value leaves the row type to the
     * base class.
     */
    public int viewType;

    public ParkSearchAdapter(Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public BaseViewHolder createItemViewHolder(@NotNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.park_recycler_item_search, parent, false);
            viewHolder = new BaseViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.park_recycler_item_search_result, parent, false);
            viewHolder = new BaseViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(@NotNull BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Rows of any other type are left unbound here.
        if (type == 0 || type == 1) {
            TextView textView = (TextView) holder.itemView.findViewById(ResourceIds.tv_title);
            ParkSearchBean.ParkSearchData item = getItem(position);
            textView.setText(item.getName());
        }
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public final int getViewType() {
        return viewType;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With viewType 1, every position returns 1, so every row uses the result layout and still
        // shows only the name.
        if (viewType == 0) {
            return 0;
        } else if (viewType == 1) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }
}
