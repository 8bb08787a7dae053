/*
 * Turns LAYOUT_MANAGER_TYPE ordinals into switch case numbers: LINEAR 1, GRID 2, STAGGERED_GRID 3;
 * any constant missing here stays 0.
 */
package app.listener;

import com.dorrovo.common.listener.OnRecyclerLoadMoreScrollListener;

/*
LAYOUT_MANAGER_TYPE 枚举序号到 switch 分支的映射
 */
public final class LayoutManagerTypeMapping {
    public static final int[] caseByOrdinal = new int[OnRecyclerLoadMoreScrollListener.LAYOUT_MANAGER_TYPE.values().length];

    static {
        caseByOrdinal[OnRecyclerLoadMoreScrollListener.LAYOUT_MANAGER_TYPE.LINEAR.ordinal()] = 1;
        caseByOrdinal[OnRecyclerLoadMoreScrollListener.LAYOUT_MANAGER_TYPE.GRID.ordinal()] = 2;
        caseByOrdinal[OnRecyclerLoadMoreScrollListener.LAYOUT_MANAGER_TYPE.STAGGERED_GRID.ordinal()] = 3;
    }
}
