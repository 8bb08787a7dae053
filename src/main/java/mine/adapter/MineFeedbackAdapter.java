/*
 * Shows up to three picked feedback images and, while fewer than three are held, a trailing tile
 * that opens the image menu of MineFeedbackActivity. getItemCount and getItemViewType both derive
 * from the size of items; onCreateViewHolder inflates an image or select layout per type, and
 * onBindViewHolder loads images with Glide and wires removal or the menu. Images are added through
 * getItems(), which does not notify, so the caller has to refresh the adapter after adding.
 */
package mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parking.yobo.R;
import com.parking.yobo.ui.mine.MineFeedbackActivity;

import app.config.ResourceIds;
import app.holder.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助反馈图片适配器
 */
public final class MineFeedbackAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public final Context context;
    /**
     * Sources passed to Glide load, one per image tile; more than three entries still show only
     * the first three.
     */
    public final List<String> items;

    public MineFeedbackAdapter(Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");

        this.context = context;
        this.items = new ArrayList<>();
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Returns the list object itself, so changes made through it alter what the adapter shows.
     */
    public final List<String> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        int num = items.size();

        // Worked values: 0 images gives 1 (select tile only), 2 gives 3, 3 gives 3 with no select
        // tile, 5 gives 3.
        return num < 3 ? num + 1 : 3;
    }

    /**
     * Type 1 marks the select tile; other positions use the superclass default type. With 2 images
     * the count is 3 and position 2 is type 1; with 3 images no position is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        // 未满 3 张图片时，最后一项为选择图片入口
        return items.size() < 3 && position == getItemCount() - 1 ? 1 : super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        BaseViewHolder viewHolder;
        // Every type other than 1 gets the image layout.
        if (viewType != 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.mine_recycler_item_feedback_image,
                    parent, false);
            viewHolder = new BaseViewHolder(view);
        } else {
            View selectView = LayoutInflater.from(context).inflate(R.layout.mine_recycler_item_feedback_select,
                    parent, false);
            viewHolder = new BaseViewHolder(selectView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        // The type is derived again from the position, so it matches what onCreateViewHolder chose
        // for that position.
        int itemViewType = getItemViewType(position);
        if (itemViewType != 1) {

            // Image rows only occur at positions below items.size(), so get(position) stays in range.
            Glide.with(context).
                    load(items.get(position)).
                    into((ImageView) holder.itemView.findViewById(ResourceIds.iv_logo));

            ((ImageView) holder.itemView.findViewById(ResourceIds.iv_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // position is the one at bind time; the full refresh below rebinds every row
                    // so each close listener picks up its new position.
                    getItems().remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            // The select tile only calls showMenu when the context is a MineFeedbackActivity; in
            // any other context a tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (getContext() instanceof MineFeedbackActivity) {
                        ((MineFeedbackActivity) getContext()).showMenu();
                    }
                }
            });
        }

    }
}
