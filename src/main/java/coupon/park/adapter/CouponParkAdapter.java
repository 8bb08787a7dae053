/*
 * Binds coupon list entries to the views of a load-more recycler list, choosing text, spans,
 * visibility and colours from each entry's fields. createItemViewHolder inflates one row layout
 * for each holder. bindItemViewHolder then fills the row in four stages: the value text by coupon
 * kind, the park scope, the name and date range, and the month styling. Later stages run after
 * earlier ones and can override visibility that an earlier stage set. The Context given to the
 * constructor is kept for inflation and for every string, dimension and colour lookup.
 */
package coupon.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;
import com.parking.yobo.R;
import com.parking.yobo.ui.coupon.bean.CouponListBean;

import app.holder.BaseViewHolder;
import app.util.DateFormatter;
import app.util.UiUtils;
import app.config.ResourceIds;

import java.util.Date;

import kotlin.text.StringsKt;

public final class CouponParkAdapter extends BaseRecyclerLoadMoreAdapter<CouponListBean.CouponListData> {

    /**
     * Held for the adapter's whole life and used both to inflate rows and to resolve resources
     * during binding.
     */
    public final Context context;

    public CouponParkAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Every view type gets the same row layout. The parent is passed so its layout params apply,
     * while attachToRoot stays false because the list attaches the row itself.
     */
    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.coupon_recycler_item_park, parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * Fills the row for the entry at the given position, finding each view through findViewById on
     * the holder's root on every bind. A null or unlisted c_type matches no branch, so tv_amount
     * and tv_desc are not written in the value stage.
     */
    @Override
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        CouponListBean.CouponListData couponListData = getItem(position);

        // c_type: 0 amount, 1 hours, 2 free, 3 random
        Integer cType = couponListData.getC_type();
        if(null != cType &&  cType == 0){

            // The amount float goes through String.valueOf, so an amount of 12 appears as "12.0"
            // inside the coupon_amount text, which gives the span below a decimal point to end at.
            String amountStr = context.getString(R.string.coupon_amount,String.valueOf(couponListData.getAmount()));
            SpannableString amountSpan = new SpannableString(amountStr);
            // The span starts at index 1 so the first character keeps its normal size, and ends at
            // the first "." in the formatted text. For example, if the text were "$12.5", only
            // "12" would be enlarged.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.sp_thirty_four));
            // enlarge the part between the first character and the decimal point
            amountSpan.setSpan(sizeSpan, 1, StringsKt.indexOf(amountStr, ".", 0, false), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_amount)).setText(amountSpan);
            // Pattern 0 hides the description and pattern 1 shows it with the amount. A null or
            // other pattern leaves its visibility and text unchanged here.
            Integer pattern = couponListData.getPattern();
            if(null != pattern && pattern == 0){
                UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_desc), true);
            } else if(null != pattern && pattern == 1){
                UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_desc), false);
                ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_desc)).setText(context.getString(R.string.coupon_amount_desc,String.valueOf(couponListData.getAmount())));
            }
        } else if(null != cType &&  cType == 1){

            // Hours coupons read the amount once and reuse it for both the headline and the
            // description.
            float amount = couponListData.getAmount();
            String amountStr = context.getString(R.string.coupon_hours,String.valueOf(amount));
            SpannableString amountSpan = new SpannableString(amountStr);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.sp_thirty_four));
            // Only index 0 is enlarged here, unlike the amount case, whose span starts at index 1.
            amountSpan.setSpan(sizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_amount)).setText(amountSpan);

            // Only pattern 1 is handled for hours coupons, so for any other value the description
            // keeps the visibility it already had.
            Integer pattern = couponListData.getPattern();
            if(null != pattern && pattern == 1){
                UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_desc), false);
                ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_desc)).setText(context.getString(R.string.coupon_hours_desc,String.valueOf(amount)));
            }
        } else if(null != cType &&  cType == 2){

            // Free coupons show a fixed label enlarged over its full length and do not touch the
            // description in this stage.
            String amountStr = context.getString(R.string.coupon_free);
            SpannableString amountSpan = new SpannableString(amountStr);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.sp_thirty_four));
            amountSpan.setSpan(sizeSpan, 0, amountStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_amount)).setText(amountSpan);

        } else if(null != cType &&  cType == 3){

            // Random coupons enlarge their whole fixed label the same way. Their pattern-1
            // description reuses the amount description string and the amount value.
            String amountStr = context.getString(R.string.coupon_random);
            SpannableString amountSpan = new SpannableString(amountStr);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.sp_thirty_four));
            amountSpan.setSpan(sizeSpan, 0, amountStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_amount)).setText(amountSpan);

            Integer pattern = couponListData.getPattern();
            if(null != pattern && pattern == 0){
                UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_desc), true);
            } else if(null != pattern && pattern == 1){
                UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_desc), false);
                ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_desc)).setText(context.getString(R.string.coupon_amount_desc,String.valueOf(couponListData.getAmount())));
            }
        }

        // This runs after the value stage, so for specific-park coupons it decides the
        // description's final visibility. A park_id of 0 clears the park name, shows the logo
        // image, hides the hint, and gives the badge the theme background with the coupon_all
        // label.
        if(couponListData.getPark_id() == 0){
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_park)).setText("");
            ((android.widget.ImageView) holder.itemView.findViewById(ResourceIds.iv_park)).setImageResource(R.mipmap.account_login_logo);
            UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.iv_park), false);
            UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_hint), true);
            ((android.widget.LinearLayout) holder.itemView.findViewById(ResourceIds.llt_type)).setBackgroundResource(R.drawable.shape_theme_corners_right_tb_5);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_type1)).setText(R.string.coupon_all);
        } else {
            // For a specific park the image is hidden and the hint shown, the inverse of the
            // branch above, so a reused row never keeps both visible.
            UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.iv_park), true);
            UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_hint), false);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_park)).setText(context.getString(R.string.coupon_park,couponListData.getParkName()));
            ((android.widget.LinearLayout) holder.itemView.findViewById(ResourceIds.llt_type)).setBackgroundResource(R.drawable.shape_red_corners_right_tb_5);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_type1)).setText(R.string.coupon_specialty);
            // A description hidden by pattern 0 is shown again here. Whatever text was last set on
            // it is kept.
            if(UiUtils.isHidden(holder.itemView.findViewById(ResourceIds.tv_desc))){
                UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_desc), false);
            }
        }

        ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_name)).setText(couponListData.getName());

        // dateStr is the day the coupon was received and expDateStr is its last day. Both go into
        // coupon_expired with the expiry date first.
        String dateStr = null;
        String expDateStr = null;
        Integer expireMinutes = couponListData.getExpire_minutes_to_use();
        // With zero minutes to use, both dates come from get_time, so the range shows the same day
        // twice.
        if(null != expireMinutes && expireMinutes == 0){
            long getTime = couponListData.getGet_time() * 1000;
            dateStr = DateFormatter.INSTANCE.format(new Date(getTime), "yyyy/MM/dd");
            expDateStr = dateStr;
            String expired = context.getString(R.string.coupon_expired,expDateStr,dateStr);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_expired_date)).setText(expired);
        } else {
            // get_time is treated as seconds and scaled to milliseconds for Date. For example, a
            // get_time of 1000 with 1440 expire minutes gives 1,000,000 ms plus 86,400,000 ms,
            // which is one day later. A null expire_minutes_to_use also reaches this branch and is
            // counted as zero.
            long getTime = couponListData.getGet_time() * 1000;
            // minutes to milliseconds
            long expTime = getTime + (expireMinutes != null ? expireMinutes : 0) * 60L * 1000L;
            dateStr = DateFormatter.INSTANCE.format(new Date(getTime), "yyyy/MM/dd");
            expDateStr = DateFormatter.INSTANCE.format(new Date(expTime), "yyyy/MM/dd");
            String expired = context.getString(R.string.coupon_expired,expDateStr,dateStr);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_expired_date)).setText(expired);
        }

        // A coupon_type of 1 gets the month style: the month tag is shown, the badge is hidden,
        // and the amount area takes the primary colour with white park and amount text and the
        // month divider image.
        Integer couponType = couponListData.getCoupon_type();
        if(null != couponType && couponType == 1){
            UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_month_tag), false);
            UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.llt_type), true);
            ((android.widget.RelativeLayout) holder.itemView.findViewById(ResourceIds.rlt_amount)).setBackgroundResource(R.color.colorPrimary);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_park)).setTextColor(context.getResources().getColor(R.color.white));
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_amount)).setTextColor(context.getResources().getColor(R.color.white));
            ((android.widget.ImageView) holder.itemView.findViewById(ResourceIds.iv_interval)).setImageResource(R.mipmap.coupon_month_interval);
        } else {
            // Every other value, including null, restores the default style. Both branches set the
            // same views, so no colour, image or visibility carries over when a row is reused.
            UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.tv_month_tag), true);
            UiUtils.setHidden(holder.itemView.findViewById(ResourceIds.llt_type), false);
            ((android.widget.RelativeLayout) holder.itemView.findViewById(ResourceIds.rlt_amount)).setBackgroundColor(Color.WHITE);
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_park)).setTextColor(context.getResources().getColor(R.color.colorPrimary));
            ((android.widget.TextView) holder.itemView.findViewById(ResourceIds.tv_amount)).setTextColor(context.getResources().getColor(R.color.colorPrimary));
            ((android.widget.ImageView) holder.itemView.findViewById(ResourceIds.iv_interval)).setImageResource(R.mipmap.coupon_interval);
        }
    }
}
