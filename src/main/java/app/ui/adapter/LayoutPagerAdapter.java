package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose page object is the inflated View itself, so isViewFromObject is an identity
 * check.
 */
public abstract class LayoutPagerAdapter extends PagerAdapter {
    public abstract View createView(LayoutInflater layoutInflater, int i);

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        View vChild = createView(LayoutInflater.from(container.getContext()), i);
        container.addView(vChild);
        return vChild;
    }

    /**
     * Returns positions unchanged unless a subclass overrides it.
     */
    public int getRealPosition(int i) {
        return i;
    }

    /**
     * Removes the page view that instantiateItem added to the container.
     */
    @Override
    public void a(ViewGroup container, int i, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View vView, Object object) {
        return vView == object;
    }
}
