/*
 * Binds each ParkComboListData entry into a collapsible card row for a load-more recycler list.
 * bindItemViewHolder fills the title, plate, space, two date ranges and rule text, resets the row
 * to collapsed, and attaches a MoreClickListener that opens and closes the detail section using
 * the holder's own views. Pay and delete taps reach the hosting screen only when the adapter's
 * context is a ParkComboListActivity; with any other context they do nothing. Timestamps arrive as
 * seconds and go through secondsToMillis before formatting.
 */
package com.parking.yobo.ui.park.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.holder.BaseViewHolder
import app.util.DateFormatter
import app.config.ResourceIds
import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter
import com.parking.yobo.R
import com.parking.yobo.ui.park.ParkComboListActivity
import com.parking.yobo.ui.park.bean.ParkComboListBean
import java.util.Date

class ParkComboListAdapter(val context: Context) : BaseRecyclerLoadMoreAdapter<ParkComboListBean.ParkComboListData>() {

    /**
     * Resolved from the adapter's context on first access and then kept for the adapter's
     * lifetime.
     */
    private val carLockHint by lazy {
        context.resources.getString(R.string.park_combo_car_lock_hint)
    }
    private val carLockList by lazy {
        context.resources.getString(R.string.park_combo_car_lock_list)
    }

    /**
     * Converts a nullable seconds count to milliseconds for Date, e.g. 1700000000 becomes
     * 1700000000000; null yields 0, so a missing time formats as Date(0) rather than failing.
     */
    fun Long?.secondsToMillis(): Long {
        return if (this != null) {
            return this * 1000
        } else {
            0
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.park_recycler_item_combo_list, parent, false))
    }

    /**
     * Every view is looked up by id on each bind, so the holder caches no view references between
     * binds.
     */
    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)

        val itemView = holder.itemView
        // A new listener is set on every bind, replacing the one left from the row's previous use.
        itemView.findViewById<RelativeLayout>(ResourceIds.rlt_more)
                .setOnClickListener(MoreClickListener(holder))
        // A recycled holder may come from an expanded row, so each row binds collapsed, as the
        // layout starts.
        itemView.findViewById<LinearLayout>(ResourceIds.llt_content).visibility = View.GONE
        itemView.findViewById<ImageView>(ResourceIds.iv_more).setImageResource(R.mipmap.park_combo_popup_open)
        itemView.findViewById<RelativeLayout>(ResourceIds.rlt_more).setBackgroundResource(R.drawable.shape_while_corners_bottom_lr_5)

        itemView.findViewById<TextView>(ResourceIds.tv_title).text = item.parkName

        itemView.findViewById<TextView>(ResourceIds.tv_car_number).text = context.getString(R.string.park_combo_car_number, item.plate)
        itemView.findViewById<TextView>(ResourceIds.tv_park_number).text = context.getString(R.string.park_combo_car_location, item.parking_space_num)

        // Both ranges use the same escaped pattern and the same string resource, so the second
        // line differs only in its next_ source fields.
        val beginTime = DateFormatter.format(Date(item.begin_time.secondsToMillis()), "yyyy\u5e74MM\u6708dd\u65e5")
        val endTime = DateFormatter.format(Date(item.end_time.secondsToMillis()), "yyyy\u5e74MM\u6708dd\u65e5")
        itemView.findViewById<TextView>(ResourceIds.tv_end_time).text = context.getString(R.string.park_combo_car_end_time, beginTime, endTime)

        val nextBeginTime = DateFormatter.format(Date(item.next_begin_time.secondsToMillis()), "yyyy\u5e74MM\u6708dd\u65e5")
        val nextEndTime = DateFormatter.format(Date(item.next_end_time.secondsToMillis()), "yyyy\u5e74MM\u6708dd\u65e5")
        itemView.findViewById<TextView>(ResourceIds.tv_next_begin_time).text = context.getString(R.string.park_combo_car_end_time, nextBeginTime, nextEndTime)

        itemView.findViewById<TextView>(ResourceIds.tv_rules).text = context.getString(R.string.park_combo_car_amount, item.rate_rule)

        // axis_type selects the title and hint resources: 2, 9 and 10 map to the year, quarter and
        // half-year pairs, and null or any other value falls back to the month pair.
        val (titleRes, hintRes) = when (item.axis_type) {
            2 -> Pair(R.string.park_combo_car_year, R.string.park_combo_car_year_time)
            9 -> Pair(R.string.park_combo_car_quarter, R.string.park_combo_car_quarter_time)
            10 -> Pair(R.string.park_combo_car_half_year, R.string.park_combo_car_half_year_time)
            else -> Pair(R.string.park_combo_car_month, R.string.park_combo_car_month_time)
        }
        // The hint repeats the current begin and end times, but in the dashed yyyy-MM-dd form.
        val beginDate = DateFormatter.format(Date(item.begin_time.secondsToMillis()), "yyyy-MM-dd")
        val endDate = DateFormatter.format(Date(item.end_time.secondsToMillis()), "yyyy-MM-dd")
        itemView.findViewById<TextView>(ResourceIds.tv_subhead).text = context.getString(titleRes, item.parking_space_num)
        itemView.findViewById<TextView>(ResourceIds.tv_hint).text = context.getString(hintRes, beginDate, endDate)


        // The lambda captures this bind's item, so a recycled row acts on the entry it currently
        // shows.
        itemView.findViewById<TextView>(ResourceIds.tv_now_pay).setOnClickListener {
            if (context is ParkComboListActivity) {
                context.checkComboCost(item)
            }
        }


        itemView.findViewById<TextView>(ResourceIds.tv_del).setOnClickListener {
            if (context is ParkComboListActivity) {
                context.delComboDialog(item.id)
            }
        }

    }

    /**
     * Branches on llt_content's current visibility. When the section is hidden, it shows it with
     * the rounded-bottom background, switches the arrow to close and makes the bar white.
     * Otherwise it hides the section and restores the open arrow and the rounded bar. It reads
     * holder.itemView at click time, so it always acts on whatever row the holder is bound to
     * then.
     */
    class MoreClickListener(private val holder: BaseViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            val itemView = holder.itemView
            val content = itemView.findViewById<LinearLayout>(ResourceIds.llt_content)
            if (itemView.findViewById<LinearLayout>(ResourceIds.llt_content).visibility == View.GONE) {
                itemView.findViewById<ImageView>(ResourceIds.iv_more).setImageResource(R.mipmap.park_combo_popup_close)
                itemView.findViewById<LinearLayout>(ResourceIds.llt_content).setBackgroundResource(R.drawable.shape_while_corners_bottom_lr_5)
                itemView.findViewById<RelativeLayout>(ResourceIds.rlt_more).setBackgroundColor(Color.WHITE)
                content.visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(ResourceIds.iv_more)
                        .setImageResource(R.mipmap.park_combo_popup_open)
                itemView.findViewById<RelativeLayout>(ResourceIds.rlt_more)
                        .setBackgroundResource(R.drawable.shape_while_corners_bottom_lr_5)
                content.visibility = View.GONE
            }
        }
    }

    companion object
}
