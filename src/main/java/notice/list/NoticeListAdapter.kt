/*
 * Lists notices as plain strings. The two toggles flip adapter-wide flags and rebind every row.
 * Binding reads only those flags, so every check box shows the same state.
 */
package notice.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.holder.BaseViewHolder
import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter
import com.parking.yobo.R

/**
 * 消息列表；editMode 为 1 时每行显示选择框
 */
class NoticeListAdapter(private val context: Context) : BaseRecyclerLoadMoreAdapter<String>() {

    /**
     * A value of 1 shows the boxes and any other value hides them; toggleEditMode turns a stray 2
     * into 1.
     */
    var editMode = 0

    private var allChecked = false

    fun toggleEditMode() {
        editMode = if (editMode == 1) 0 else 1
        notifyDataSetChanged()
    }

    fun toggleAllChecked() {
        allChecked = !allChecked
        notifyDataSetChanged()
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.notice_recycler_item_list, parent, false))
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = getItem(position)
        val checkBox = holder.itemView.findViewById<CheckBox>(R.id.cb)
        checkBox.visibility = if (editMode == 1) View.VISIBLE else View.GONE
        // Each rebind resets the box to allChecked, replacing any state set by tapping it.
        checkBox.isChecked = allChecked
    }
}
