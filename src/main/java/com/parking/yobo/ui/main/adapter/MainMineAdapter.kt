/*
 * Adapter for the mine page list: position 0 is a header with balance, coupon and combo entries,
 * and each later position shows one entry of menuItems. Most clicks go through jumpActivity, which
 * starts a screen only when the context is MainActivity, and then inside requireLogin.
 * onBalanceChecked stores the medium id from a balance check, and the header's balance click reads
 * it to choose between the card add form and the balance screen. Callers fill menuItems and must
 * notify the adapter themselves.
 */
package com.parking.yobo.ui.main.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.holder.BaseViewHolder
import app.ui.account.requireLogin
import app.util.showToast

import com.parking.yobo.R
import com.parking.yobo.ui.balance.BalanceActivity
import com.parking.yobo.ui.balance.bean.BalanceCheckBean
import com.parking.yobo.ui.car.CarListActivity
import com.parking.yobo.ui.coupon.CouponListActivity
import com.parking.yobo.ui.main.MainActivity
import com.parking.yobo.ui.main.bean.MainMineBean
import com.parking.yobo.ui.main.fragment.MainMineFragment
import com.parking.yobo.ui.park.ParkComboListActivity
import com.parking.yobo.ui.pay.PayRecordListActivity
import com.parking.yobo.ui.setting.SettingListActivity

class MainMineAdapter(
    val context: Context,
    val fragment: MainMineFragment,
) : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        /**
         * Type of the header row at position 0; other rows keep the default type from super, which
         * is 0.
         */
        const val VIEW_HEAD_MENU = 1;
    }

    // The settlement account query_medium_state reports; the balance entry opens it.
    var mediumId: String? = null

    /**
     * Menu rows in display order; position p shows menuItems[p - 1], and click handling is keyed
     * to that index, not to the item itself.
     */
    val menuItems = mutableListOf<MainMineBean>()

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_HEAD_MENU else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View
        val holder: BaseViewHolder
        when (viewType) {
            VIEW_HEAD_MENU -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.main_rvcycler_item_mine_menu, parent, false)
                holder = BaseViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.main_rvcycler_item_mine, parent, false)
                holder = BaseViewHolder(view)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        // One extra row for the header, so an empty list still shows the header.
        return menuItems.size + 1
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_HEAD_MENU -> {
                holder.itemView.findViewById<LinearLayout>(R.id.llt_amount).setOnClickListener {
                    // With no account yet, the callback opens the form that opens one.
                    if (mediumId.isNullOrEmpty()) CheckBalanceStateCallback(this)(true)
                    else jumpActivity(Intent(context, BalanceActivity::class.java).putExtra(BalanceActivity.INTENT_MEDIUM_ID, mediumId))
                }

                holder.itemView.findViewById<LinearLayout>(R.id.llt_coupon).setOnClickListener {
                    jumpActivity(Intent(context, CouponListActivity::class.java));

                }
                holder.itemView.findViewById<LinearLayout>(R.id.llt_combo).setOnClickListener {
                    jumpActivity(Intent(context, ParkComboListActivity::class.java))
                }
            }
            else -> {
                val tvTitle = holder.itemView.findViewById<TextView>(R.id.tv_title);
                // Shift past the header: position 1 maps to index 0, position 4 to index 3.
                val menuIndex = position - 1;
                // Every third row shows the divider: indices 0, 3 and 6 show it, while 1, 2, 4 and
                // 5 hide it.
                if (menuIndex == 0 || menuIndex % 3 == 0) {
                    holder.itemView.findViewById<View>(R.id.view_line).visibility = View.VISIBLE;
                } else {
                    holder.itemView.findViewById<View>(R.id.view_line).visibility = View.GONE;
                }
                tvTitle.text = menuItems[menuIndex].title;
                // A zero or negative id leaves the image view untouched.
                if(menuItems[menuIndex].resId > 0)
                    holder.itemView.findViewById<ImageView>(R.id.iv_logo).setImageResource(
                        menuItems[menuIndex].resId
                    )
                holder.itemView.setOnClickListener {
                    var intent: Intent? = null;
                    // The destination depends on the index, not on the item's title: 0 opens cars,
                    // 1 pay records, 2 shows a toast, 3 starts settings directly without the login
                    // check, and 4 opens the fragment's share dialog. Other indices do nothing.
                    when (menuIndex) {
                        0 -> {
                            intent = Intent(context, CarListActivity::class.java);
                        }
                        1 -> {
                            intent = Intent(context, PayRecordListActivity::class.java);
                        }
                        2 -> {
                            (context as Activity).showToast(R.string.function_undeveloped)
                        }
                        3 -> {
                            context.startActivity(Intent(context, SettingListActivity::class.java));
                        }
                        4 -> {
                            fragment.showShareDialog();
                        }
                    }
                    // The intent stays null for index 2 and above, so jumpActivity ignores it
                    // there.
                    jumpActivity(intent);
                }
            }
        }
    }

    /**
     * A null bean or missing data sets mediumId to null, which sends the next balance click to the
     * card add form.
     */
    fun onBalanceChecked(balanceCheckBean: BalanceCheckBean?) {
        mediumId = balanceCheckBean?.data?.medium_id
    }

    /**
     * 跳转
     */
    fun jumpActivity(intent: Intent?) {
        // Null intents and contexts that are not MainActivity are dropped without any message.
        if (intent != null && context is MainActivity) {
            context.requireLogin {
                context.startActivity(intent)
            }
        }
    };
}
