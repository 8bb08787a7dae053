/*
 * Shows a vertical list of comments that starts with four identical "1" entries. A right-click on
 * a row at a given position deletes that entry. Pulling to refresh does not load anything and only
 * ends the refresh animation after two seconds.
 */
package com.parking.yobo.ui.mine

import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import com.parking.yobo.R
import com.parking.yobo.base.BaseDesignPullRefreshActivity
import mine.adapter.MineCommentAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.mine_activity_comment.*

/**
 * 个人信息-点评
 */
class MineCommentActivity : BaseDesignPullRefreshActivity() {

    val mineCommentAdapter by lazy { MineCommentAdapter(this) }

    override fun getLayoutId(): Int = R.layout.mine_activity_comment

    override fun getToolbarTitle(): String = resources.getString(R.string.mine_comment_toolbar_title)

    override fun getPtrFrameLayout(): PtrFrameLayout? = ptr_layout

    override fun initViews() {
        srv_content.layoutManager = LinearLayoutManager(this)
        srv_content.adapter = mineCommentAdapter
        // Removes the comment at this position and notifies the adapter.
        srv_content.setRightClickListener { position, _ ->
            mineCommentAdapter.items.removeAt(position)
            // Notifying after removeAt keeps the adapter in step with its list; every later row
            // shifts up by one index.
            mineCommentAdapter.notifyItemRemoved(position)
        }

        mineCommentAdapter.addItem("1")
        mineCommentAdapter.addItem("1")
        mineCommentAdapter.addItem("1")
        mineCommentAdapter.addItem("1")
    }

    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        // Handler() uses the main looper of the calling thread, and the safe call skips the
        // completion if the view is gone after 2000 ms.
        Handler().postDelayed({ ptr_layout?.refreshComplete() }, 2000)
    }
}
