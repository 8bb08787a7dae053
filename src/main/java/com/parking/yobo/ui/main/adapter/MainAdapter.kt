/*
 * Renders a home-screen list with a banner carousel at position 0, menu tiles at positions 1 to 4,
 * and later rows whose layout comes from each data item's viewType. getItemViewType picks the
 * type, createItemViewHolder inflates a layout for it, and bindItemViewHolder fills the views.
 * Rows with data always read item position - 1, because the banner takes slot 0 without a data
 * item. Click handlers build intents and hand them to jumpActivity. The public banners list is
 * filled from outside, and resource string arrays supply status and channel labels.
 */
package com.parking.yobo.ui.main.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.holder.BaseViewHolder
import app.util.ScreenUtils
import app.util.showToast
import app.adapter.BannerAdapter
import app.ui.account.requireLogin
import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter
import com.dorrovo.view.banner.SliderBanner
import com.parking.yobo.R
import com.parking.yobo.adapter.InnerBean
import com.parking.yobo.ui.car.CarListActivity
import com.parking.yobo.ui.main.MainActivity
import com.parking.yobo.ui.main.bean.MainBean
import com.parking.yobo.ui.park.ParkCostActivity
import com.parking.yobo.ui.park.ParkCostPayActivity
import com.parking.yobo.ui.pay.PayRecordListActivity

/**
 * Menu clicks cast context to Activity, and navigation happens only when context is a
 * MainActivity.
 */
class MainAdapter(private val context: Context) : BaseRecyclerLoadMoreAdapter<MainBean>() {

    /**
     * Status labels indexed directly by MainBean.status in pay rows; a null status reads entry 0.
     */
    private val comments by lazy {
        context.resources.getStringArray(R.array.main_index_comments)
    }

    /**
     * Keys run parallel to payChannels: the key at index i selects the label at that same index.
     */
    private val payChannelKeys by lazy {
        context.resources.getStringArray(R.array.main_index_pay_channel_key)
    }

    private val payChannels by lazy {
        context.resources.getStringArray(R.array.main_index_pay_channel)
    }

    /**
     * The carousel is set up only if this list is non-empty when row 0 binds, so filling it later
     * has no effect until that row binds again.
     */
    val banners = mutableListOf<InnerBean>()

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Type 3 and any unlisted type fall through to the notice layout.
        val layoutId = when (viewType) {
            1 -> {
                R.layout.main_recycler_item_index_banner
            }
            2 -> {
                R.layout.main_rvcycler_item_index_menu
            }
            4 -> {
                R.layout.main_rvcycler_item_index_pay
            }
            else -> {
                R.layout.main_rvcycler_item_index_notice
            }
        }
        return BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    /**
     * A null intent is ignored, and nothing starts unless context is a MainActivity; otherwise the
     * launch runs inside the requireLogin block.
     */
    private fun jumpActivity(intent: Intent?) {
        intent?.run {
            if (context is MainActivity) {
                context.requireLogin {
                    context.startActivity(this)
                }
            }
        }

    }


    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                if (banners.isNotEmpty()) {
                    // Height is half the screen width using integer division, e.g. a 1080 px width
                    // gives 1080 / 4 * 2 = 540.
                    holder.itemView.findViewById<SliderBanner>(R.id.slider_banner).layoutParams.height =
                        ScreenUtils.screenWidth / 4 * 2
                    holder.itemView.findViewById<SliderBanner>(R.id.slider_banner).setAdapter(BannerAdapter(context, banners))
                    holder.itemView.findViewById<SliderBanner>(R.id.slider_banner).setDotNum(banners.size)
                    // Slides advance every 5000 ms once autoplay starts.
                    holder.itemView.findViewById<SliderBanner>(R.id.slider_banner).setTimeInterval(5000)
                    holder.itemView.findViewById<SliderBanner>(R.id.slider_banner).startAutoPlay()
                }
            }
            2 -> {
                // Menu positions 1 to 4 map to data items 0 to 3, so the first four data entries
                // back the menu tiles.
                val index = position - 1
                val item = getItem(index)
                if (item.iconRes > 0) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_menu_logo).setImageResource(item.iconRes)
                }
                holder.itemView.findViewById<TextView>(R.id.tv_menu_title).text = item.title
                holder.itemView.setOnClickListener {
                    var intent: Intent? = null
                    // Only the first tile opens a screen; tiles 1 to 3 show a toast and leave
                    // intent null, so nothing launches.
                    when (index) {
                        //停车缴费
                        0 -> {
                            intent = Intent(context, ParkCostActivity::class.java)
                        }

                        1 -> {
                            (context as Activity).showToast(R.string.function_undeveloped)
                        }
                        2 -> {
                            (context as Activity).showToast(R.string.function_undeveloped)
                        }
                        3 -> {
                            (context as Activity).showToast(R.string.function_undeveloped)
                        }
                    }
                    intent?.run {
                        jumpActivity(this)
                    }
                }
            }
            3 -> {
                // Notice rows lie beyond position 4 and use the same offset, e.g. position 5 reads
                // item 4.
                val index = position - 1
                val item = getItem(index)
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
                holder.itemView.findViewById<TextView>(R.id.tv_subhead).text = item.subhead
                holder.itemView.findViewById<TextView>(R.id.tv_more).text = item.moreText
                holder.itemView.findViewById<TextView>(R.id.tv_content).text = item.content
                holder.itemView.findViewById<Button>(R.id.btn_subhead).visibility = View.VISIBLE
                holder.itemView.findViewById<Button>(R.id.btn_subhead).setText(R.string.main_index_car_number)
                holder.itemView.findViewById<Button>(R.id.btn_subhead).setOnClickListener {
                    jumpActivity(Intent(context, CarListActivity::class.java))
                }

                // Passes this row's plate number to the payment screen.
                holder.itemView.findViewById<TextView>(R.id.tv_more)?.setOnClickListener {
                    val intent = Intent(context, ParkCostPayActivity::class.java)
                    intent.putExtra(ParkCostPayActivity.INTENT_CAR_NUMBER, item.plateNumber)
                    jumpActivity(intent)
                }
                if (item.iconRes > 0) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_logo).setImageResource(item.iconRes)
                }
            }
            4 -> {
                val index = position - 1
                val item = getItem(index)
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
                holder.itemView.findViewById<TextView>(R.id.tv_subhead).text = item.subhead
                holder.itemView.findViewById<TextView>(R.id.tv_more).text = item.moreText
                // A null channel is looked up as an empty key, and a key with no match shows the
                // last channel label.
                holder.itemView.findViewById<TextView>(
                    R.id.tv_channel).text =
                    getPayChannelLabel(item.payChannel?:"")
                // status must be a valid index into comments, or this lookup throws.
                holder.itemView.findViewById<TextView>(
                    R.id.tv_status).text = comments[item.status?:0]
                holder.itemView.findViewById<TextView>(R.id.tv_price).text =
                    let {
                        String.format(context.resources.getString(R.string.main_index_price), item.price)
                    }
                if (item.iconRes > 0) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_logo).setImageResource(item.iconRes)
                }

                holder.itemView.findViewById<TextView>(R.id.tv_more)?.setOnClickListener {
                    jumpActivity(Intent(context, PayRecordListActivity::class.java))
                }
            }

        }
    }

    // Falls back to the last channel label when the key is not found
    private fun getPayChannelLabel(key:String):String{
        // payChannels must be non-empty, because the default index is size - 1.
        var channelIndex = payChannels.size -1
        // The loop does not stop at a match, so if a key appears twice the later index wins.
        payChannelKeys.forEachIndexed { index, channelKey ->
            if (TextUtils.equals(key,channelKey)){
                channelIndex = index
            }

        }
       return payChannels[channelIndex]
    }

    fun isSpecialItem(position: Int): Boolean {
        // Because position > 4 already implies position > 0, this is true for position 0, every
        // position above 4, and the last row; e.g. with 10 rows, positions 0 and 5 to 9 are
        // special.
        return position == 0 || (position > 0 && position > 4) || itemCount - 1 == position
    }

    override fun getItemCount(): Int {
        // Adds one row for the banner, which has no data item.
        return super.getItemCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The last row is checked first, so it takes the base class type even when it falls in
        // positions 0 to 4 of a short list.
        if (itemCount - 1 == position) {
            return super.getItemViewType(position)
        } else if (position == 0) {
            return 1
        } else if (position !in 1..4) {
            // Only positions above 4 reach here, and their type comes from the data item at
            // position - 1.
            return getItem((position - 1)).viewType
        } else {
            return 2
        }
    }
}
