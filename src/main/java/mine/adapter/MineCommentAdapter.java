/*
 * Inflates comment rows for a list of String items, giving each row a ContentViewHolder; binding
 * only null-checks the holder and sets no data, so every row shows the layout as inflated.
 */
package mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;
import com.parking.yobo.R;

import app.holder.BaseViewHolder;
import app.holder.ContentViewHolder;

import kotlin.jvm.internal.Intrinsics;

/**
 * 我的评论适配器
 */
public final class MineCommentAdapter extends BaseRecyclerLoadMoreAdapter<String> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    public final Context context;

    public MineCommentAdapter(Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");

        this.context = context;

    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(context).inflate(R.layout.mine_recycler_item_comment,
                parent, false);
        // ContentViewHolder is returned where the base adapter expects a BaseViewHolder.
        return new ContentViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Throws for a null holder; nothing from the item is written to the row.
        Intrinsics.checkParameterIsNotNull(holder, "holder");
    }

}
