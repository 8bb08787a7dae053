/*
 * Shows a single-choice list of bank cards, each labelled with its bank name and the last four
 * characters of its number. A row's radio button is checked when its position equals
 * selectedPosition. Tapping a row stores that position and rebinds every row, so the previous
 * choice is cleared.
 */
package app.balance.adapter

import android.content.Context
import android.widget.RadioButton
import android.widget.TextView

import app.adapter.BaseItemAdapter
import app.config.ResourceIds
import app.holder.BaseViewHolder

import com.parking.yobo.ui.balance.bean.BalanceCardListBean

class BalanceCardSelectAdapter(context: Context, layout:Int) : BaseItemAdapter<BalanceCardListBean.BalanceCardListData>(context,layout) {
    /**
     * -1 means no row is selected; it holds a layout position, not an index into any other list.
     */
    var selectedPosition=-1;

    override fun bindItem(baseHolder: BaseViewHolder, item: BalanceCardListBean.BalanceCardListData) {
        var numText = item.bind_medium
        // Keeps the last four characters; null or short values pass through unchanged.
        if (numText?.let { it.length > 4 } == true) {
            numText = numText?.substring(numText!!.length - 4, numText!!.length)
        }
        baseHolder.itemView.findViewById<TextView>(ResourceIds.tv_card_num).text =  item.bank_name+"("+numText + ")"
        baseHolder.itemView.findViewById<RadioButton>(ResourceIds.rb_select).isChecked= selectedPosition==baseHolder.layoutPosition

        baseHolder.itemView.setOnClickListener {
            selectedPosition=baseHolder.layoutPosition
            notifyDataSetChanged()
        }
    }
}
