/*
 * Shows up to three image paths as thumbnails, with one trailing picker cell while fewer than
 * three are held. getItemCount and getItemViewType together decide which position is the picker
 * (type 1), onCreateViewHolder inflates the matching layout, and onBindViewHolder either loads the
 * image with Glide and wires its close button or makes the picker open the host activity's menu.
 * Callers add paths through getImages and must then notify the adapter themselves.
 */
package ui.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.parking.yobo.R;
import com.parking.yobo.ui.pay.PayRecordDetailActivity;

import app.config.ResourceIds;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class FeedbackImageAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public final Context context;
    /**
     * Changed in place both by the close buttons and by callers holding the list from getImages.
     */
    public final List<String> images;
    /**
     * Read on every bind, so a change shows on the close buttons after the cells are rebound.
     */
    public boolean hideClose;

    public FeedbackImageAdapter(Context context) {
        this.context = context;
        images = new ArrayList<>();
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(@NotNull BaseViewHolder holder, final int position) {
        // With two images the count is 3, so positions 0 and 1 show images and position 2 is the
        // picker.
        if (getItemViewType(position) != 1) {
            Glide.with(context).load(images.get(position))
                    .into((ImageView) holder.itemView.findViewById(ResourceIds.iv_logo));
            ImageView closeView = (ImageView) holder.itemView.findViewById(ResourceIds.iv_close);
            if (hideClose) {
                closeView.setVisibility(View.GONE);
            } else {
                closeView.setVisibility(View.VISIBLE);
            }
            ((ImageView) holder.itemView.findViewById(ResourceIds.iv_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time; the full notify rebinds every
                    // cell so the remaining listeners capture their new positions.
                    images.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picker does nothing unless the adapter was built with that
                    // activity as its context.
                    if (context instanceof PayRecordDetailActivity) {
                        ((PayRecordDetailActivity) context).showMenu();
                    }
                }
            });
        }
    }

    public final List<String> getImages() {
        return images;
    }

    // One extra cell for picking an image while fewer than three are shown
    @Override
    public int getItemCount() {
        // With 0 images there is 1 cell, just the picker; with 3 or more there are 3 cells and no
        // picker, so paths past the third are not shown.
        return images.size() < 3 ? images.size() + 1 : 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The picker only exists while fewer than three images are held, and only at the last
        // position.
        if (images.size() < 3 && position == getItemCount() - 1) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @NotNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // Type 1 is the picker; every other type shows an image.
        if (viewType != 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.mine_recycler_item_feedback_image, parent, false);
            viewHolder = new BaseViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.mine_recycler_item_feedback_select, parent, false);
            viewHolder = new BaseViewHolder(view);
        }
        return viewHolder;
    }
}
