/*
 * Binds one pager card per car, showing the plate, brand, authentication state, an auto-pay switch
 * and a quick-lock link. Authenticated cars get a row that expands and collapses an unlock
 * section. Unauthenticated cars open the authentication screen with the car id instead. The edit
 * and brand actions send the car id to other screens. Deletion and the auto-pay dialog are handed
 * to the host only when the context is a CarListActivity.
 */
package app.car.adapter

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.parking.yobo.R
import com.parking.yobo.ui.car.CarAddActivity
import com.parking.yobo.ui.car.CarAuthenticationActivity
import com.parking.yobo.ui.car.CarBrandActivity
import com.parking.yobo.ui.car.CarListActivity
import com.parking.yobo.ui.car.CarQuickLockParkActivity
import com.parking.yobo.ui.car.bean.CarListBean

import app.adapter.PagerDataAdapter
import app.config.ResourceIds
import app.holder.PageHolder
import app.util.ScreenUtils
import app.util.isHidden

class CarAdapter(val context: Context) : PagerDataAdapter<CarListBean.CarListData>() {

    init {
        RequestOptions().transform(RoundedCorners(ScreenUtils.dpToPx(10f)))
    }

    /**
     * The same card layout is inflated for every view type.
     */
    override fun createPageHolder(container: ViewGroup, position: Int, viewType: Int): PageHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.car_pager_item_card, container, false)
        return PageHolder(view)
    }

    override fun bindPageHolder(holder: PageHolder, position: Int, viewType: Int) {
        val car = getItem(position)

        // Only is_auth == 1 counts as authenticated; any other value takes the unauthenticated
        // branch.
        if (car.is_auth == 1) {
            holder.view.findViewById<TextView>(ResourceIds.tv_authentication).setText(R.string.car_number_authenticated)
            holder.view.findViewById<TextView>(ResourceIds.tv_authentication).setTextColor(context.resources.getColor(R.color.red))
            // Each tap toggles the unlock section between GONE and VISIBLE and swaps the arrow
            // icon to match. The null checks let layouts without these views ignore the tap.
            holder.view.findViewById<RelativeLayout>(ResourceIds.rlt_authentication).setOnClickListener {
                val unlockLayout = holder.view.findViewById<LinearLayout>(ResourceIds.llt_unlock)
                if (unlockLayout != null) {
                    if (unlockLayout.visibility == View.GONE) {
                        holder.view.findViewById<ImageView>(ResourceIds.iv_more)?.setImageResource(R.mipmap.car_list_down_arrow)
                        unlockLayout.visibility = View.VISIBLE
                    } else {
                        holder.view.findViewById<ImageView>(ResourceIds.iv_more)?.setImageResource(R.mipmap.main_mine_right_arrow)
                        unlockLayout.visibility = View.GONE
                    }
                }
            }
        } else {
            // The unlock section is forced hidden only here; for authenticated cars its visibility
            // is changed only by the toggle.
            holder.view.findViewById<LinearLayout>(ResourceIds.llt_unlock).isHidden = true
            holder.view.findViewById<TextView>(ResourceIds.tv_authentication).setText(R.string.car_number_unauthorized)
            holder.view.findViewById<TextView>(ResourceIds.tv_authentication).setTextColor(context.resources.getColor(R.color.txt_content))
            holder.view.findViewById<RelativeLayout>(ResourceIds.rlt_authentication).setOnClickListener {
                context.startActivity(Intent(context, CarAuthenticationActivity::class.java).putExtra(CarAuthenticationActivity.INTENT_ID, car.id))
            }
        }

        holder.view.findViewById<RelativeLayout>(ResourceIds.rlt_edit_number).setOnClickListener {
            // Both the id and the plate are sent so the add screen can edit this existing car.
            context.startActivity(Intent(context, CarAddActivity::class.java).putExtra(CarAddActivity.INTENT_ID, car.id).putExtra(CarAddActivity.INTENT_CAR_NUM, car.plate))
        }

        holder.view.findViewById<TextView>(ResourceIds.tv_car_number).text = car.plate

        holder.view.findViewById<TextView>(ResourceIds.tv_car_brand).text = car.brand_name

        holder.view.findViewById<TextView>(ResourceIds.tv_quick_lock_hint).text = this.buildQuickLockHint()
        // LinkMovementMethod is needed for the ClickableSpan in the hint to receive taps.
        holder.view.findViewById<TextView>(ResourceIds.tv_quick_lock_hint).movementMethod = LinkMovementMethod.getInstance()

        holder.view.findViewById<ImageView>(ResourceIds.tv_month_tag).isHidden = true

        // Turning the switch on asks the host to show the auto-pay dialog and then flips the
        // switch back off. That flip calls this listener again with isChecked false, which does
        // nothing, so the switch never stays on from a tap.
        holder.view.findViewById<Switch>(ResourceIds.switch_auto_pay).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (context is CarListActivity) {
                    context.showAutoPayDialog()
                }
                holder.view.findViewById<Switch>(ResourceIds.switch_auto_pay)?.isChecked = !isChecked
            }
        }

        holder.view.findViewById<RelativeLayout>(ResourceIds.rlt_brand).setOnClickListener {
            context.startActivity(Intent(context, CarBrandActivity::class.java).putExtra(CarBrandActivity.INTENT_ID, car.id))
        }

        holder.view.findViewById<TextView>(ResourceIds.tv_unbind).setOnClickListener {
            //删除车牌号
            if (context is CarListActivity) {
                // Deletion goes through the host's dialog with the car id; with any other context
                // the tap does nothing.
                context.deleteCarDialog(car.id)
            }
        }
    }

    /**
     * Joins two string resources and styles only the second part. Example: if the head is 12
     * characters and the tail is 6, characters 12 to 17 get the primary colour, an underline and a
     * click that opens the quick-lock screen.
     */
    fun buildQuickLockHint(): SpannableString {
        val head = context.resources.getString(R.string.car_quick_lock_hint)
        val text = head + context.resources.getString(R.string.car_quick_lock_hint2)
        val spannable = SpannableString(text)
        // All three spans share the same range, so the coloured, underlined and clickable text
        // stay aligned.
        spannable.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)), head.length, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(UnderlineSpan(), head.length, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                context.startActivity(Intent(context, CarQuickLockParkActivity::class.java))
            }
        }, head.length, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannable
    }
}
