/*
 * Lists payment records in a load-more list with a single row layout, showing each record's amount
 * through a format string, its payment channel and its date. Tapping a row opens
 * PayRecordDetailActivity with the bound record passed as an intent extra.
 */
package ui.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.holder.BaseViewHolder;
import app.util.DateFormatter;

import com.dorrovo.common.adapter.BaseRecyclerLoadMoreAdapter;
import com.parking.yobo.R;
import com.parking.yobo.ui.pay.PayRecordDetailActivity;
import com.parking.yobo.ui.pay.bean.PayRecordListBean;

import app.config.ResourceIds;

import org.jetbrains.annotations.NotNull;

import java.util.Date;

public final class PayRecordAdapter extends BaseRecyclerLoadMoreAdapter<PayRecordListBean.PayRecordListData> {
    public final Context context;

    public PayRecordAdapter(Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public BaseViewHolder createItemViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pay_recycler_item_record, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(@NotNull BaseViewHolder holder, int position) {
        // Kept final so the click listener sends the record bound here; pay_time is taken as
        // seconds and scaled to milliseconds for Date, so 90 becomes 90000.
        final PayRecordListBean.PayRecordListData item = getItem(position);
        ((TextView) holder.itemView.findViewById(ResourceIds.tv_title))
                .setText(context.getString(R.string.pay_record_pay_amount, item.getPay_money()));
        ((TextView) holder.itemView.findViewById(ResourceIds.tv_channel)).setText(item.getPay_platform_str());
        ((TextView) holder.itemView.findViewById(ResourceIds.tv_date))
                .setText(DateFormatter.INSTANCE.format(new Date(item.getPay_time() * 1000)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                Intent intent = new Intent(getContext(), PayRecordDetailActivity.class);
                // For this putExtra call to compile, the bean has to be Parcelable or
                // Serializable.
                intent.putExtra(PayRecordDetailActivity.INTENT_DATA, item);
                context.startActivity(intent);
            }
        });
    }

    public final Context getContext() {
        return context;
    }
}
