package app.adapter;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;

/*
LoadMoreStatus 枚举序号到 switch 分支的映射
 */
public final class LoadMoreStatusMapping {
    public static final int[] $SwitchMap$com$cjd$common$adapter$BaseRecyclerLoadMoreAdapter$LoadMoreStatus = new int[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.values().length];

    static {
        $SwitchMap$com$cjd$common$adapter$BaseRecyclerLoadMoreAdapter$LoadMoreStatus[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.INVISIBLE.ordinal()] = 1;
        $SwitchMap$com$cjd$common$adapter$BaseRecyclerLoadMoreAdapter$LoadMoreStatus[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.MORE.ordinal()] = 2;
        $SwitchMap$com$cjd$common$adapter$BaseRecyclerLoadMoreAdapter$LoadMoreStatus[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.END.ordinal()] = 3;
        $SwitchMap$com$cjd$common$adapter$BaseRecyclerLoadMoreAdapter$LoadMoreStatus[BaseRecyclerLoadMoreAdapter.LoadMoreStatus.RETRY.ordinal()] = 4;
    }
}
