/*
 * Shows the outcome of a payment: one of two panels, both inflated from the same include layout,
 * is added to the container depending on an int intent extra. The comment section below it is
 * hidden. A text watcher on the comment box cuts input down to
 * PayRecordDetailActivity.TEXT_MAX_COUNT characters and keeps a character counter up to date.
 */
package com.parking.yobo.ui.pay

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.isHidden
import com.dorrovo.common.activity.BasePhotoActivity
import com.parking.yobo.R
import app.ui.theme.applyIosTheme
import ui.pay.adapter.FeedbackImageAdapter

class PayResultActivity : BasePhotoActivity() {

    companion object{
        /**
         * Extra key for the result type: 1 selects the failure panel, and any other value,
         * including a missing extra (read as 0), selects success.
         */
        const val INTENT_TYPE = "intent_type"
    }

    var type = 0

    val payRecordCommentImageAdapter by lazy { FeedbackImageAdapter(this) }

    /**
     * Inflated against the container only for its layout params (attachToRoot false), then added
     * in initViews. Being lazy, only the panel that is shown is ever inflated.
     */
    val successView by lazy {
        layoutInflater.inflate(
            R.layout.pay_include_result_success,
            findViewById<LinearLayout>(R.id.llt_item_container),
            false
        ).apply {
            findViewById<TextView>(R.id.tv_title).setText(R.string.pay_result_success)
            // Only the success panel overrides the hint text. The failure panel keeps the layout's
            // own hint.
            findViewById<TextView>(R.id.tv_hint).text = "正在通知停车场闸机，请稍后。。。"
            findViewById<ImageView>(R.id.iv_logo).setImageResource(R.mipmap.pay_result_park_cost_success)
        }
    }

    val failureView by lazy {
        layoutInflater.inflate(
            R.layout.pay_include_result_success,
            findViewById<LinearLayout>(R.id.llt_item_container),
            false
        ).apply {
            findViewById<TextView>(R.id.tv_title).setText(R.string.pay_result_failure)
            findViewById<ImageView>(R.id.iv_logo).setImageResource(R.mipmap.pay_result_failure)
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.pay_activity_result
    }

    override fun initViews() {
        applyIosTheme()
        type = intent.getIntExtra(INTENT_TYPE, 0)

        //暂时先隐藏评价
        findViewById<LinearLayout>(R.id.llt_comment).isHidden = true

        // On failure, llt_content is hidden too.
        if(type == 1){
            findViewById<LinearLayout>(R.id.llt_item_container).addView(failureView)
            //失败的时候隐藏评价
            findViewById<LinearLayout>(R.id.llt_content).isHidden = true
        } else {
            findViewById<LinearLayout>(R.id.llt_item_container).addView(successView)
        }
        // Comment images scroll sideways.
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(this).apply {
            setOrientation(LinearLayoutManager.HORIZONTAL)
        }
        findViewById<RecyclerView>(R.id.rv_content).adapter = payRecordCommentImageAdapter
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s == null) return

                // Over-long input, for example pasted text, is cut to its first TEXT_MAX_COUNT
                // characters and the cursor is moved to the end. Calling setText here runs this
                // listener again with the shorter text.
                if (s.length > PayRecordDetailActivity.TEXT_MAX_COUNT) {
                    val editStr =
                        s.subSequence(0, PayRecordDetailActivity.TEXT_MAX_COUNT).toString()
                    findViewById<EditText>(R.id.et_content)?.setText(editStr)
                    findViewById<EditText>(R.id.et_content)?.setSelection(editStr.length)
                }
                // Counter shows the current length against the maximum, using the format string's
                // two placeholders.
                findViewById<TextView>(R.id.tv_count)?.text =
                    String.format(resources.getString(R.string.mine_feedback_content_count), s.length, PayRecordDetailActivity.TEXT_MAX_COUNT)
            }
        })
    }

    override fun onPhotoCallback(path: String?) {
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.pay_result_title)
    }

    /**
     * No dialog menu is offered on this screen.
     */
    override fun onCreateDialogMenu(): Dialog? {
        return null
    }
}
