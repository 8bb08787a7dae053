/*
 * Adds a trailing footer row to a paged list that shows a spinner, an end message or a retry
 * button. When loadMoreStatus is anything but INVISIBLE, getItemCount adds one row, and
 * getItemViewType gives the last position LOAD_MORE_VIEW_TYPE. onCreateViewHolder and
 * onBindViewHolder handle that footer themselves and pass every other row to the subclass's
 * createItemViewHolder and bindItemViewHolder. notifyLoadMoreOrWholeData takes each loaded page,
 * replaces or appends the items and picks END or MORE. The status setters then refresh the footer.
 */
package com.dorrovo.common.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import lib.common.core.R
import app.adapter.BaseRecyclerAdapter
import app.holder.BaseViewHolder
import app.holder.LoadingViewHolder
import java.util.Collections

/**
 *上拉加载更多列表
 */
abstract class BaseRecyclerLoadMoreAdapter<T : Any> : BaseRecyclerAdapter<T, BaseViewHolder>() {

    //是否为单列显示时为全屏
    var fullSpanLoadMore: Boolean = false

    /**
     * Runs when the retry button is tapped, after the footer has already switched back to the
     * spinner.
     */
    var retryAction: (() -> Unit)? = null
    /**
     * Attached only in onCreateViewHolder, so holders created before this is set get no click
     * listener.
     */
    private var itemClickListener: ((view: View, position: Int) -> Unit)? = null

    /**
     * Text for the END footer; null or empty falls back to the base_load_end string.
     */
    var endText: String? = null

    /**
     * Assigning this directly triggers no notify call; the show and hide methods below pair it
     * with a refresh.
     */
    var loadMoreStatus: LoadMoreStatus = LoadMoreStatus.INVISIBLE

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder

    abstract fun bindItemViewHolder(holder: BaseViewHolder, position: Int)

    /**
     * Has an effect only under StaggeredGridLayoutManager, where it makes the footer span every
     * column; other layout params are left untouched.
     */
    fun setLoadMoreFullSpan(loadMoreHolder: LoadingViewHolder) {
        if (fullSpanLoadMore) {
            val itemView = loadMoreHolder.itemView
            if (itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                (loadMoreHolder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams)
                    .apply {
                        if (!this.isFullSpan)
                            isFullSpan = true
                    }
            }
        }
    }

    fun setItemClickListener(listener: (view: View, position: Int) -> Unit) {
        this.itemClickListener = listener
    }

    /**
     * Sets END and redraws the last row, which is the footer while the status is not INVISIBLE.
     */
    fun showEndText(text: String) {
        this.endText = text
        loadMoreStatus = LoadMoreStatus.END
        notifyItemChanged(itemCount - 1)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            LOAD_MORE_VIEW_TYPE -> {
                val loadMoreHolder = holder as LoadingViewHolder

                setLoadMoreFullSpan(loadMoreHolder)

                when (loadMoreStatus) {
                    LoadMoreStatus.MORE -> {
                        loadMoreHolder.button.visibility = View.GONE
                        loadMoreHolder.progressBar.visibility = View.VISIBLE
                    }
                    LoadMoreStatus.END -> {

                        loadMoreHolder.progressBar.visibility = View.GONE
                        loadMoreHolder.button.visibility = View.VISIBLE
                        loadMoreHolder.button.isEnabled = false
                        // A recycled footer may still carry the retry click, so it is cleared
                        // here.
                        loadMoreHolder.button.setOnClickListener(null)

                        if (TextUtils.isEmpty(endText)) {
                            loadMoreHolder.button.setText(R.string.base_load_end)
                        } else {
                            loadMoreHolder.button.setText(endText)
                        }
                    }
                    LoadMoreStatus.RETRY -> {
                        loadMoreHolder.progressBar.visibility = View.GONE
                        loadMoreHolder.button.visibility = View.VISIBLE
                        loadMoreHolder.button.isEnabled = true
                        loadMoreHolder.button.setText(R.string.base_load_retry)
                        // Switching to MORE first shows the spinner while retryAction reloads.
                        loadMoreHolder.button.setOnClickListener {
                            showLoadMore()
                            retryAction?.invoke()
                        }
                    }
                    else -> {

                    }
                }
            }
            else -> {
                bindItemViewHolder(holder, position)
            }
        }
    }

    /**
     * Page 1 replaces the whole list and later pages append. With pageSize 20, a page of 12 items
     * gives END and a page of 20 gives MORE. A null page 1 empties the list and gives END.
     */
    fun notifyLoadMoreOrWholeData(dataList: Collection<T>?, page: Int = 1, pageSize: Int = 20) {
        if (page == 1)
            replaceItems(dataList ?: Collections.emptyList())
        else
            addItems(dataList)
        if (dataList.isNullOrEmpty() || dataList.size < pageSize) {
            showLoadEnd()
        } else {
            showLoadMore()
        }
    }

    /**
     * True only for MORE and RETRY.
     */
    fun isLoadMoreActive(): Boolean {
        return (loadMoreStatus != LoadMoreStatus.INVISIBLE && loadMoreStatus != LoadMoreStatus.END)
    }

    fun hideLoadMore() {
        this.loadMoreStatus = LoadMoreStatus.INVISIBLE
        // Hiding drops the footer row, so the whole set is refreshed rather than one item.
        notifyDataSetChanged()
    }

    fun showLoadMore() {
        this.loadMoreStatus = LoadMoreStatus.MORE
        notifyItemChanged(itemCount - 1)
    }

    fun showLoadEnd() {
        this.loadMoreStatus = LoadMoreStatus.END
        notifyItemChanged(itemCount - 1)
    }

    /**
     * For example, 10 data items with status MORE give 11 rows, and the footer sits at position
     * 10.
     */
    override fun getItemCount(): Int {
        return if (loadMoreStatus == LoadMoreStatus.INVISIBLE) {
            super.getItemCount()
        } else {
            super.getItemCount() + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Only the last position can be the footer, and only while the footer is shown.
            position == itemCount - 1 && loadMoreStatus != LoadMoreStatus.INVISIBLE -> LOAD_MORE_VIEW_TYPE
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        LOAD_MORE_VIEW_TYPE -> LoadingViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.base_recycler_load_more, parent, false
            )
        )
        else -> {
            createItemViewHolder(parent, viewType).apply {
                itemClickListener?.let {
                    // The holder is wrapped rather than a position, so the position is read at
                    // click time.
                    this.itemView.setOnClickListener(ItemClickListener(it, this))
                }
            }
        }
    }

    class ItemClickListener(
        private val listener: (view: View, position: Int) -> Unit,
        private val holder: BaseViewHolder
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // layoutPosition reflects moves made since binding.
            listener.invoke(view, holder.layoutPosition)
        }
    }

    enum class LoadMoreStatus {
        INVISIBLE,
        MORE,
        END,
        RETRY
    }

    companion object {
        /**
         * Reserved for the footer; subclass view types must not use this value.
         */
        private const val LOAD_MORE_VIEW_TYPE = -1
    }
}
