/*
 * A ViewPager adapter over an item list where each page is built fresh. instantiateItem asks the
 * subclass for a PageHolder, binds it, adds its view to the container and returns that same view
 * as the page key. Because getItemPosition always answers POSITION_NONE, every
 * notifyDataSetChanged from addItems or replaceItems makes the pager destroy and rebuild all
 * pages. This is how pages get added and removed.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.holder.PageHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;

public abstract class PagerDataAdapter<T> extends PagerAdapter {

    public ArrayList<T> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The key returned by instantiateItem is the page view itself, so a view belongs to a key only
     * when the two are equal.
     */
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        return Intrinsics.areEqual(view, obj);
    }

    @Override
    public int getItemPosition(Object obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        return POSITION_NONE;
    }

    /**
     * 动态的添加和删除page
     */
    public final void replaceItems(Collection<? extends T> collection) {
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        items.clear();
        addItems(collection);
    }

    public final void addItems(Collection<? extends T> collection) {
        // A null collection is ignored, and no refresh is sent.
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public final T getItem(int position) {
        return items.get(position);
    }

    /**
     * Every position has page type 0, so both subclass hooks always receive 0.
     */
    public final int getPageType(int position) {
        return 0;
    }

    public abstract PageHolder createPageHolder(ViewGroup container, int position, int pageType);

    public abstract void bindPageHolder(PageHolder pageHolder, int position, int pageType);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        int pageType = getPageType(position);
        PageHolder pageHolder = createPageHolder(container, position, pageType);
        bindPageHolder(pageHolder, position, pageType);
        container.addView(pageHolder.getView());
        return pageHolder.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        // Only views are removed, and only while the container still holds them, so destroying a
        // page that is already gone does nothing.
        if (obj instanceof View) {
            View view = (View) obj;
            if (container.indexOfChild(view) != -1) {
                container.removeView(view);
            }
        }
    }

}
