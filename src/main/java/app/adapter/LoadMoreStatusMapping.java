/*
 * Translates LoadMoreStatus ordinals into fixed switch case numbers 1 to 4, so a switch can branch
 * on caseByOrdinal[status.ordinal()]; a constant not listed here keeps 0.
 */
package app.adapter;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;

/*
LoadMoreStatus 枚举序号到 switch 分支的映射
 */
public final class LoadMoreStatusMapping {
    public static final int[] caseByOrdinal = new int[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.values().length];

    static {
        caseByOrdinal[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.INVISIBLE.ordinal()] = 1;
        caseByOrdinal[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.MORE.ordinal()] = 2;
        caseByOrdinal[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.END.ordinal()] = 3;
        caseByOrdinal[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.RETRY.ordinal()] = 4;
    }
}
