/*
 * Shows notices in a vertical RecyclerView and lets the user switch the adapter into an edit mode
 * from the toolbar's next button. initViews attaches the lazily built adapter, fills its end text,
 * then wires the toolbar button and the bottom menu so their clicks drive the adapter's edit and
 * checked state.
 */
package com.parking.yobo.ui.notice

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrovo.common.activity.BaseDesignActivity
import com.parking.yobo.R
import notice.list.NoticeListAdapter
import kotlinx.android.synthetic.main.notice_activity_list.*

class NoticeListActivity : BaseDesignActivity() {

    // Built on first access, so the adapter gets this activity as its context only once initViews
    // uses it.
    private val noticeListAdapter by lazy {
        NoticeListAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.notice_activity_list
    }

    override fun initViews() {
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = noticeListAdapter

        noticeListAdapter.showEndText("1")
        noticeListAdapter.showEndText("2")
        noticeListAdapter.showEndText("3")
        noticeListAdapter.showLoadEnd()
        setupBottomMenu()
    }

    override fun getToolbarTitle(): String {
        return "消息"
    }

    private fun setupBottomMenu(){
        // Null-checked calls skip the setup when the layout has no such view.
        mTvToolbarNext?.text = "删除"
        mTvToolbarNext?.visibility = View.VISIBLE
        mTvToolbarNext?.setOnClickListener {
            noticeListAdapter.toggleEditMode()
            // After each toggle, the menu is shown only when editMode equals 1 and hidden for any
            // other value.
            llt_menu?.visibility = if (noticeListAdapter.editMode == 1) View.VISIBLE else View.GONE
        }

        tv_select_all?.setOnClickListener {
            noticeListAdapter.toggleAllChecked()
        }
        tv_select_delete?.setOnClickListener {
        }
    }

}
