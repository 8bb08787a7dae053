/*
 * Collects feedback text and up to a few photos. A TextWatcher keeps the text at TEXT_MAX_COUNT
 * characters and updates a "current/max" counter. Photo file paths delivered to onPhotoCallback
 * are appended to a horizontal image list. showMenu opens the base class photo dialog.
 */
package com.parking.yobo.ui.mine

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrovo.common.activity.BasePhotoActivity
import com.parking.yobo.R
import app.ui.theme.applyIosTheme
import mine.adapter.MineFeedbackAdapter
import kotlinx.android.synthetic.main.mine_activity_feedback.*

/**
 * 个人信息-意见反馈
 */
class MineFeedbackActivity : BasePhotoActivity() {

    companion object {
        /** 反馈内容，最多输入200个字 */
        const val TEXT_MAX_COUNT = 200
    }

    val mineFeedbackImageAdapter by lazy { MineFeedbackAdapter(this) }

    override fun getLayoutId(): Int = R.layout.mine_activity_feedback

    override fun getToolbarTitle(): String = getString(R.string.mine_feedback_toolbar_title)

    override fun initViews() {
        // 设置界面主题
        applyIosTheme()

        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (null != s) {
                    // For example, pasting to reach 205 characters cuts the text back to the first
                    // 200 and puts the cursor at the end. setText fires this listener again with
                    // 200 characters, and that second call updates the counter, so this pass
                    // returns early.
                    if (s.length > TEXT_MAX_COUNT) {
                        val string = s.subSequence(0, TEXT_MAX_COUNT).toString()
                        et_content?.setText(string)
                        et_content?.setSelection(string.length)
                        return
                    }

                    // The format string receives the current length and then the limit, for
                    // example 57 and 200.
                    tv_count?.text = String.format(resources.getString(R.string.mine_feedback_content_count), s.length, TEXT_MAX_COUNT)
                }
            }
        })

        // 设置RecyclerView
        val linearLayoutManager = LinearLayoutManager(this)
        // 设置RecyclerView的布局方向
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL

        // The horizontal layout manager set above lays the thumbnails out in a single row.
        rv_content.layoutManager = linearLayoutManager
        rv_content.adapter = mineFeedbackImageAdapter
    }

    override fun onCreateDialogMenu(): Dialog? = null

    fun showMenu() {
        // The base class shows the photo dialog, and a chosen path comes back through
        // onPhotoCallback.
        showPhotoDialog()
    }

    override fun onPhotoCallback(filePath: String?) {
        // 收到图片路径后加入图片列表
        if (null != filePath && 3 >= mineFeedbackImageAdapter.itemCount) {
            // The check allows an add while itemCount is 0 to 3, so the count can reach 4 after
            // this add. notifyDataSetChanged then redraws every row.
            mineFeedbackImageAdapter.items.add(filePath)
            mineFeedbackImageAdapter.notifyDataSetChanged()
        }
    }
}
