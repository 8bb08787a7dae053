/*
 * Base pager adapter whose pages are plain Views produced by createView. instantiateItem builds
 * and attaches a view and returns it as the page key. isViewFromObject matches keys by identity,
 * and destroyItem detaches them. Real positions and counts map one to one.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class LayoutPagerAdapter extends PagerAdapter {
    /**
     * The page last selected in the pager.
     */
    public int currentPosition;

    public abstract View createView(LayoutInflater layoutInflater, int position);

    /**
     * Number of real items, which is every page since positions map to themselves.
     */
    public int getRealCount() {
        return getCount();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(LayoutInflater.from(container.getContext()), position);
        // The view is attached before it is returned, and that same object later comes back to
        // destroyItem.
        container.addView(view);
        return view;
    }

    public int getRealPosition(int position) {
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
