/*
 * Lists profile rows from MineInfoBean items and appends one extra last row with a logout layout.
 * getItemCount adds one to the base count and getItemViewType marks that final position as type 1,
 * which createItemViewHolder inflates as the logout row and bindItemViewHolder leaves unbound.
 * Other rows show title and content with fixed per-position tweaks: row 0 clears its hint, row 1
 * clears its hint and shows a circle-cropped avatar loaded with Glide, and row 2 shows
 * view_interval. A URL passed to setAvatarUrl appears only after refresh rebinds the rows.
 */
package mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;
import com.parking.yobo.R;
import com.parking.yobo.ui.mine.bean.MineInfoBean;

import app.config.ResourceIds;
import app.holder.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

/**
 * 个人资料
 */
public final class MineInfoAdapter extends BaseRecyclerLoadMoreAdapter<MineInfoBean> {

    public final Context context;
    /**
     * Built once in the constructor and applied to every avatar load.
     */
    public final RequestOptions options;

    /**
     * Null until setAvatarUrl is called; while null, row 1 skips the Glide load.
     */
    public String avatarUrl;

    public MineInfoAdapter(Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;

        // The avatar is circle-cropped, and the default avatar mipmap serves as both placeholder
        // and error image.
        options = new RequestOptions();
        options.transform(new CircleCrop());
        options.error(R.mipmap.mine_avatar_default);
        options.placeholder(R.mipmap.mine_avatar_default);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        View view;
        BaseViewHolder viewHolder;
        // Every viewType other than 1 gets the info row layout.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.mine_recycler_item_logout,
                        parent, false);
                viewHolder = new BaseViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.mine_recycler_item_info,
                        parent, false);
                viewHolder = new BaseViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        int type = getItemViewType(position);
        switch (type) {
            // The logout row binds nothing and never calls getItem, which matters because its
            // position is one past the last bean.
            case 1:
                break;
            default:
                MineInfoBean bean = getItem(position);
                // view_interval and the avatar are set to GONE on every bind because a recycled
                // holder may still carry VISIBLE from row 1 or row 2.
                holder.itemView.findViewById(ResourceIds.view_interval).setVisibility(View.GONE);
                ((ImageView) holder.itemView.findViewById(ResourceIds.iv_avatar)).setVisibility(View.GONE);
                ((TextView) holder.itemView.findViewById(ResourceIds.tv_title)).setText(bean.getTitle());
                ((TextView) holder.itemView.findViewById(ResourceIds.tv_hint)).setText(bean.getContent());

                // Row roles are fixed by position in the bean list, not by any field of the bean.
                switch (position) {
                    case 0:
                        ((TextView) holder.itemView.findViewById(ResourceIds.tv_hint)).setText("");
                        break;
                    case 1:
                        ((TextView) holder.itemView.findViewById(ResourceIds.tv_hint)).setText("");
                        ((ImageView) holder.itemView.findViewById(ResourceIds.iv_avatar)).setVisibility(View.VISIBLE);
                        // With a null URL the avatar view is made visible but nothing is loaded
                        // into it.
                        if (avatarUrl != null) {
                            Glide.with(context)
                                    .load(avatarUrl)
                                    .apply(options)
                                    .into((ImageView) holder.itemView.findViewById(ResourceIds.iv_avatar));
                        }
                        break;
                    case 2:
                        holder.itemView.findViewById(ResourceIds.view_interval).setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }

    }

    /**
     * Only stores the URL; nothing rebinds until refresh is called.
     */
    public final void setAvatarUrl(String url) {
        this.avatarUrl = url;
    }

    /**
     * Rebinds every row, so a new avatar or item text shows.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With super.getItemCount() returning 4, the count is 5 and position 4 is the logout row.
        return super.getItemCount() + 1;
    }

    /**
     * The last position is always type 1, so the logout row stays at the end however many beans
     * are held; other positions use the superclass type.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一项为退出登录
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }
}
