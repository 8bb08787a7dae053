/*
 * A single-layout RecyclerView adapter: every row is inflated from layoutRes, wrapped in a
 * BaseViewHolder and filled by the subclass's bindItem with the item at that position from the
 * inherited list. A row click is passed to the optional onItemClickListener together with the
 * row's current layout position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.holder.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseItemAdapter<T> extends BaseRecyclerAdapter<T, BaseViewHolder> {

    public final Context context;

    public final int layoutRes;

    public abstract void bindItem(BaseViewHolder baseHolder, T entity);

    public BaseItemAdapter(Context context, int layoutRes) {
        Intrinsics.checkParameterIsNotNull(context, "mContext");
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches the row itself,
     * and passing the parent still lets the layout params resolve. The click handler is installed
     * once per holder, not on every bind, so it reads the listener and the position only when the
     * click happens. A listener set later still applies to existing rows, and a recycled holder
     * reports its new position. Without a listener the click is ignored.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");
        View view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function2<View, Integer, Unit> listener = getOnItemClickListener();
                if (listener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(view, "it");
                    listener.invoke(view, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseHolder, int position) {
        Intrinsics.checkParameterIsNotNull(baseHolder, "baseHolder");
        T entity = getItem(position);
        bindItem(baseHolder, entity);
    }

    /* 点击监听器 */
    public Function2<? super View, ? super Integer, Unit> onItemClickListener;

    public final void setOnItemClickListener(Function2<? super View, ? super Integer, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        onItemClickListener = block;
    }

    public final Function2<View, Integer, Unit> getOnItemClickListener() {
        return (Function2<View, Integer, Unit>) onItemClickListener;
    }

}
