/*
 * Holds the item list behind a RecyclerView and keeps the view informed. Every add goes through
 * insertItem or insertItems, which send a precise insertion notice when notify is true and a full
 * refresh when it is false, as addItem and addItems use.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public List<T> items = new ArrayList<>();

    public final T getItem(int position) {
        return items.get(position);
    }

    public final List<T> getItems() {
        return items;
    }

    public final void addItem(T item) {
        insertItem(item, false);
    }


    public final void insertItem(T item, boolean notify) {
        items.add(item);
        if (notify) {
            notifyItemInserted(items.size() - 1);
        } else {
            notifyDataSetChanged();
        }

    }

    public void addItems(Collection<? extends T> collection) {
        insertItems(collection, false);
    }

    public void insertItems(Collection<? extends T> collection, boolean notify) {
        // A null collection is ignored, and no notification is sent.
        if (collection != null) {
            items.addAll(collection);
            if (notify) {
                // The new items occupy the tail, so the range starts at the old size: 3 items plus
                // 2 added gives start 3, count 2.
                notifyItemRangeInserted(items.size() - collection.size(), collection.size());
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public final void replaceItems(Collection<? extends T> collection) {
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        // The clear is not announced on its own. The full refresh sent by addItems covers both the
        // removed and the added rows, even when the new collection is empty.
        items.clear();
        addItems(collection);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
