/*
 * Shows the details of one payment record passed in through the intent and lets the user write
 * feedback text and attach photos. Setup happens in initViews, which reads the record, wires the
 * image list and the text counter, and starts a park lookup. When the lookup finishes, whether it
 * succeeds or fails, fillDetailItems inflates one labelled row per entry of the string array into
 * the container. Photos chosen through the base photo dialog come back in onPhotoCallback and are
 * appended to the shared image adapter.
 */
package com.parking.yobo.ui.pay

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.theme.applyIosTheme
import app.util.ApiClient
import app.util.DateFormatter
import app.log.Logger
import com.dorrovo.common.activity.BasePhotoActivity
import com.parking.yobo.R
import app.api.ParkApi
import ui.pay.adapter.FeedbackImageAdapter
import com.parking.yobo.ui.pay.bean.PayRecordListBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.pay_activity_record_detail.*
import java.util.Date
import kotlin.math.floor

class PayRecordDetailActivity : BasePhotoActivity() {
    /**
     * Created on first use, which is the park lookup started from initViews.
     */
    private val iParksApiService: ParkApi by lazy {
        ApiClient.create(ParkApi::class.java)
    }
    /**
     * Stays null if the intent has no extra, in which case no detail rows are built.
     */
    private var data: PayRecordListBean.PayRecordListData? = null
    private val items: Array<String> by lazy {
        resources.getStringArray(R.array.pay_record_detail_items)
    }

    private val payRecordCommentImageAdapter: FeedbackImageAdapter by lazy {
        FeedbackImageAdapter(this)
    }
    override fun onCreateDialogMenu(): Dialog? = null

    override fun getToolbarTitle(): String = getString(R.string.pay_record_detail_toolbar_title)

    override fun getLayoutId(): Int = R.layout.pay_activity_record_detail

    override fun onPhotoCallback(path: String?) {
        path?.run {
            // A path is added only while the adapter reports at most three items, so a fourth call
            // with four items already present is ignored.
            if (payRecordCommentImageAdapter.itemCount <= 3) {
                payRecordCommentImageAdapter.images.add(this)
                payRecordCommentImageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun initViews() {
        applyIosTheme()
        data = intent.getSerializableExtra(INTENT_DATA) as PayRecordListBean.PayRecordListData?
        rv_content.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv_content.adapter = payRecordCommentImageAdapter

        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.run {
                    // Setting the trimmed text fires this callback again with length 200, and that
                    // second pass updates the counter, for example 200/200.
                    if (length > TEXT_MAX_COUNT) {
                        val newText = subSequence(0, TEXT_MAX_COUNT).toString()
                        et_content?.setText(newText)
                        et_content?.setSelection(newText.length)
                    }
                    val format =
                        resources.getString(R.string.mine_feedback_content_count)
                    tv_count?.text = String.format(format, length, TEXT_MAX_COUNT)
                }
            }
        })
        // Only expands: nothing here collapses the section again, and the rating bar stays hidden
        // once tapped.
        rlt_status.setOnClickListener {
            iv_status.setImageResource(R.mipmap.pay_record_detail_up_arrow)
            llt_content.visibility = View.VISIBLE
            rb_score.visibility = View.GONE
        }
        // The content section starts hidden until the status row is tapped.
        llt_content.visibility = View.GONE
        loadParkInfo()
    }

    fun showMenu() {
        showPhotoDialog()
    }
    fun formatKeepTime(keepTime: Int?): String {
        return if (keepTime == null) "" else {
            // For 135 minutes, minute is 135 % 60 = 15 and hour is floor(2.25) = 2.
            val minute = keepTime % 60
            val hour = floor(keepTime / 60.0).toInt()
            getString(R.string.park_cost_pay_keep_time, hour.toString(), minute.toString())
        }
    }
    private fun loadParkInfo() {
        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks can touch views.
        iParksApiService.listParksByIds(data?.park_id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer {
                    // On success the record's park name is overwritten with the first returned
                    // park's name before the rows are built.
                    if (it.rt_code == 0) {
                        it.data?.let { parks ->
                            data?.park_name = parks[0].name
                        }
                    }
                    fillDetailItems()
                },
                Consumer {
                    Logger.logError(it)
                    // Rows are still built after an error, using the park name already in the
                    // record.
                    fillDetailItems()
                },
                EmptyAction
            )
    }

    /**
     * Completion needs no handling, because both result paths already build the rows.
     */
    private object EmptyAction : Action {
        override fun run() {}
    }

    private fun fillDetailItems() {
        val record = data ?: return
        // Each array index selects the field shown in its row, and any index past 8 gets empty
        // text.
        for (i in items.indices) {
            val item = layoutInflater.inflate(
                R.layout.pay_include_record_item,
                llt_item_container,
                false
            )
            val tvTitle = item.findViewById<TextView>(R.id.tv_title)
            val tvContent = item.findViewById<TextView>(R.id.tv_content)

            tvTitle.text = items[i]
            tvContent.text = when (i) {
                0 -> record.park_name
                1 -> record.plate
                2 -> formatKeepTime(record.keep_time)
                // The stored times are multiplied by 1000, which treats them as seconds and turns
                // them into the milliseconds Date expects.
                3 -> DateFormatter.format(Date(record.enter_time * 1000))
                4 -> DateFormatter.format(Date(record.pay_time * 1000))
                5 -> getString(R.string.pay_record_detail_amount, record.pay_money)
                6 -> getString(R.string.pay_record_detail_amount, record.discount)
                7 -> getString(R.string.pay_record_detail_amount, record.fact_pay_money)
                8 -> record.pay_platform_str
                else -> ""
            }
            // The divider is kept only on every fourth row
            val viewLine = item.findViewById<View>(R.id.view_line)
            if (i % 4 != 0) {
                viewLine.visibility = View.GONE
            }

            // Rows are appended rather than replaced, so every call adds a full new set.
            llt_item_container.addView(item)
        }
    }

    companion object {
        const val INTENT_DATA = "intent_data"
        /**
         * Maximum number of characters kept in the feedback text.
         */
        const val TEXT_MAX_COUNT = 200
    }
}
