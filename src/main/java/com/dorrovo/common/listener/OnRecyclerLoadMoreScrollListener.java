/*
 * Watches a RecyclerView's scrolling to detect when the list rests at its end or its start.
 * onScrolled records the first completely visible and the last visible positions for linear, grid
 * or staggered layouts, and onScrollStateChanged uses those recorded values when the state
 * changes. Resting at the end increments a page counter and calls loadMore, which reports the
 * start and then calls onLoadMore. Resting at the top increments a separate counter and reports
 * onScrollTop, and each event resets the other counter. Subclasses override onLoadMore and
 * onReachBottom to act on these events.
 */
package com.dorrovo.common.listener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.listener.LoadStateListener;
import app.log.Logger;

import org.jetbrains.annotations.NotNull;

public class OnRecyclerLoadMoreScrollListener extends RecyclerView.OnScrollListener implements LoadStateListener {

    /**
     * Written only by onScrolled, so both hold the positions from the last scroll event and stay 0
     * until the first one.
     */
    public int firstVisiblePosition, lastVisiblePosition;

    public int scrollState;
    /**
     * Counts consecutive idle stops at the bottom; it goes back to 0 when the top is reached, so
     * the next bottom stop reports 1 again.
     */
    public int loadMoreCount = 0;
    public int topScrollCount = 0;
    public LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * Allocated once with the staggered span count and refilled on each scroll event.
     */
    public int[] lastPositions;

    public final int findMax(int[] lastPositions) {
        // Returns the largest entry, for example {7, 9, 8} gives 9; the array needs at least one
        // element.
        int max = lastPositions[0];
        for (int pos : lastPositions) {
            if (pos > max) {
                max = pos;
            }
        }
        return max;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onReachBottom() {

    }

    public void onScrollTop(int count) {
        LoadStateListenerDefaults.onLoadFinish(this, count);
    }

    @Override
    public void loadMore(int count) {
        LoadStateListenerDefaults.onLoadStart(this, count);
        onLoadMore();
    }

    @Override
    public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
        scrollState = newState;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        int visibleItemCount = manager.getChildCount();
        int totalItemCount = manager.getItemCount();

        // Acts only when the list has children and has come to rest: with 10 items, a last visible
        // position of 9 triggers a load with the incremented count; otherwise a first completely
        // visible position of 0 counts as a stop at the top.
        if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE) {

            // 自动加载下一页
            if (lastVisiblePosition >= totalItemCount - 1) {
                topScrollCount = 0;
                loadMoreCount++;
                Logger.log("Loading More " + loadMoreCount + " top:" + topScrollCount);
                loadMore(loadMoreCount);
            } else if (firstVisiblePosition == 0) {
                topScrollCount++;
                loadMoreCount = 0;
                Logger.log("scroll top " + topScrollCount + " bottom:" + loadMoreCount);
                onScrollTop(topScrollCount);
            }
        }

        // Checked on every state change, not only at idle, so onReachBottom can also fire while
        // dragging or settling; with an empty adapter 0 >= -1 holds as well.
        if (lastVisiblePosition >= totalItemCount - 1) {
            onReachBottom();
        }
    }

    @Override
    public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The manager kind is detected once and cached. GridLayoutManager is tested before
        // LinearLayoutManager because it extends it, and any other manager throws.
        if (layoutManagerType == null) {
            if (manager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (manager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (manager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        LAYOUT_MANAGER_TYPE type = layoutManagerType;
        if (type != null) {

            switch (type) {
                case LINEAR:
                    // If the cached kind no longer matches the current manager, the event is
                    // ignored.
                    if (!(manager instanceof LinearLayoutManager)) return;
                    lastVisiblePosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    firstVisiblePosition = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
                    break;
                case GRID:
                    if (!(manager instanceof GridLayoutManager)) return;
                    lastVisiblePosition = ((GridLayoutManager) manager).findLastVisibleItemPosition();
                    firstVisiblePosition = ((GridLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
                    break;
                case STAGGERED_GRID:
                    if (!(manager instanceof StaggeredGridLayoutManager)) return;
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
                    if (lastPositions == null) {
                        lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                    }

                    // Fills lastPositions with each span's last visible item, and the largest of
                    // them becomes the last visible position.
                    staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                    lastVisiblePosition = findMax(lastPositions);
                    // The first span's first completely visible position serves as the top
                    // position.
                    firstVisiblePosition = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null)[0];
                    break;
            }
        }
    }

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID;
    }
}
