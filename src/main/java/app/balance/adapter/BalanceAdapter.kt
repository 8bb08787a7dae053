/*
 * Drives the balance screen's list, which has a head row, one row per bound card and a trailing
 * add-card row. Position 0 is always the head, positions 1 to cards.size map to cards[position -
 * 1], and the last position is the add row. The owner sets cards, amount and mediumId directly.
 * Bind code and click handlers read them, so a handler sends the values current when it is tapped.
 * Unbind taps go to the hosting BalanceActivity.
 */
package app.balance.adapter

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorrovo.view.BezierWaveView
import com.parking.yobo.R
import com.parking.yobo.ui.balance.BalanceActivity
import com.parking.yobo.ui.balance.BalanceCardAddActivity
import com.parking.yobo.ui.balance.BalanceRechargeActivity
import com.parking.yobo.ui.balance.BalanceWithdrawActivity
import com.parking.yobo.ui.balance.bean.BalanceCardListBean

import app.config.ResourceIds
import app.holder.BaseViewHolder
import app.util.isHidden

class BalanceAdapter(val context: Context) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Card at index i is shown at adapter position i + 1.
     */
    val cards: MutableList<BalanceCardListBean.BalanceCardListData> = ArrayList()
    /**
     * Whole-unit balance; shown in the head row and sent as a Float to the withdraw screen.
     */
    var amount=0;
    /**
     * Passed unchanged to both the recharge and the withdraw screen; may still be null when
     * tapped.
     */
    var mediumId:String? =null;

    /**
     * Only the distinctness of these values matters; they are not ordered by position.
     */
    companion object {
        /** 列表头部界面 */
        private const val VIEW_TYPE_HEAD = 1

        /** 银行卡列表界面 */
        private const val VIEW_TYPE_LIST = 3

        /** 底部添加按钮界面 */
        private const val VIEW_TYPE_ADD = 2
    }

    override fun getItemCount(): Int {
        // Two extra rows, the head and the add button; with no cards the count is 2, head at 0 and
        // add at 1.
        return cards.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_TYPE_HEAD
            // Example: with 3 cards itemCount is 5, so position 4 is the add row and positions 1
            // to 3 are cards. The head check comes first, so position 0 is never treated as the
            // add row.
            itemCount - 1 == position -> VIEW_TYPE_ADD
            else -> VIEW_TYPE_LIST
        }
    }

    /**
     * Every branch returns the same holder type; only the inflated layout differs by view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEAD -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.balance_recycler_item_head, parent, false)
                BaseViewHolder(itemView)
            }
            VIEW_TYPE_ADD -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.balance_recycler_item_add, parent, false)
                BaseViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.balance_recycler_item_list, parent, false)
                BaseViewHolder(itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        when (getItemViewType(position)) {
            VIEW_TYPE_HEAD -> {
                // The wave view's hint is cleared on every bind of the head.
                holder.itemView.findViewById<BezierWaveView>(ResourceIds.bwv).hint = ""

                // The amount is formatted into the string resource as text.
                val tips = SpannableString(context.getString(R.string.balance_recharge_amount, "$amount"))
                // The size span stops one character before the end. Example: for a 10-character
                // result, characters 0 to 8 get the 24sp size and the last keeps the default.
                tips.setSpan(AbsoluteSizeSpan((context.resources.getDimensionPixelSize(R.dimen.sp_twenty_four))),
                    0,
                    tips.length - 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                holder.itemView.findViewById<TextView>(ResourceIds.tv_amount).text = tips


                holder.itemView.findViewById<TextView>(ResourceIds.tv_pay).setOnClickListener {
                    //充值
                    context.startActivity(Intent(context,BalanceRechargeActivity::class.java).putExtra(BalanceRechargeActivity.INTENT_MEDIUM_ID,mediumId))
                }

                holder.itemView.findViewById<TextView>(ResourceIds.tv_withdraw).setOnClickListener {
                    // The balance is sent as a Float, with the same medium id used for recharge.
                    context.startActivity(Intent(context, BalanceWithdrawActivity::class.java).putExtra(BalanceWithdrawActivity.INTENT_BALANCE, amount.toFloat()).putExtra(BalanceWithdrawActivity.INTENT_MEDIUM_ID,mediumId))
                }
            }
            VIEW_TYPE_ADD -> {
                holder.itemView.setOnClickListener {
                    // The add screen is opened with type 1.
                    context.startActivity(Intent(context, BalanceCardAddActivity::class.java).putExtra(BalanceCardAddActivity.INTENT_TYPE, 1))
                }
            }
            VIEW_TYPE_LIST -> {
                // Minus one skips the head row at position 0.
                val card = cards.get(position - 1)
                holder.itemView.findViewById<TextView>(ResourceIds.tv_card_name).text = card.bank_name

                // Only the last four characters of the card number are shown. Example:
                // "6222001234" becomes "1234"; null or strings of four characters or fewer are
                // kept as they are.
                var numText = card.bind_medium
                if (numText?.let { it.length > 4 } == true) {
                    numText = numText?.substring(numText!!.length - 4, numText!!.length)
                }

                holder.itemView.findViewById<TextView>(ResourceIds.tv_card_num).text = context.getString(R.string.balance_card_number, numText)
                holder.itemView.findViewById<TextView>(ResourceIds.tv_card_name).text = card.bank_name
                holder.itemView.findViewById<TextView>(ResourceIds.tv_card_type).text = "——"
                // The unbind button is visible only when the card's status is 0.
                holder.itemView.findViewById<TextView>(ResourceIds.tv_unbind).isHidden = !(card.status == 0)
                holder.itemView.findViewById<TextView>(ResourceIds.tv_unbind).setOnClickListener {
                    // Unbinding is delegated to the host; with any other context the tap does
                    // nothing. A null card number is sent as an empty string.
                    if (context is BalanceActivity){
                        context.unbind(card.bind_medium.orEmpty());
                    }
                }
            }
        }
    }

}
