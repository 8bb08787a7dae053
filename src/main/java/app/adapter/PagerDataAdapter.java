package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.holder.PageHolder;

import f.v.c.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;

public abstract class PagerDataAdapter<T> extends c.v.a.a {

    public ArrayList<T> items = new ArrayList<>();

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public boolean a(View view, Object obj) {
        Intrinsics.b(view, "view");
        Intrinsics.b(obj, "obj");
        return Intrinsics.a(view, obj);
    }

    @Override
    public int a(Object obj) {
        Intrinsics.b(obj, "obj");
        return -2;
    }

    /**
     * 动态的添加和删除page
     */
    public final void replaceItems(Collection<? extends T> collection) {
        Intrinsics.b(collection, "collection");
        items.clear();
        addItems(collection);
    }

    public final void addItems(Collection<? extends T> collection) {
        if (collection != null) {
            items.addAll(collection);
            b();
        }
    }

    public final T getItem(int paramInt) {
        return items.get(paramInt);
    }

    public final int getPageType(int paramInt) {
        return 0;
    }

    public abstract PageHolder createPageHolder(ViewGroup viewGroup, int paramInt1, int paramInt2);

    public abstract void bindPageHolder(PageHolder pageHolder, int paramInt1, int paramInt2);

    @Override
    public Object a(ViewGroup viewGroup, int position) {
        Intrinsics.b(viewGroup, "container");
        int pageType = getPageType(position);
        PageHolder pageHolder = createPageHolder(viewGroup, position, pageType);
        bindPageHolder(pageHolder, position, pageType);
        viewGroup.addView(pageHolder.getView());
        return pageHolder.getView();
    }

    @Override
    public void a(ViewGroup viewGroup, int position, Object obj) {
        Intrinsics.b(viewGroup, "container");
        Intrinsics.b(obj, "obj");
        if (obj instanceof View) {
            View view = (View) obj;
            if (viewGroup.indexOfChild(view) != -1) {
                viewGroup.removeView(view);
            }
        }
    }

}
