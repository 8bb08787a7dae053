/*
 * Keeps the beans in the base adapter's list, and the header's plate and amount in fields here.
 * The setters do not notify, so a change appears only after the next rebind. A tap on a pay-type
 * row updates the selection before the optional itemClickListener hears of it. Every row, the
 * header included, reaches that listener with its adapter position.
 */
package com.parking.yobo.ui.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.adapter.BaseRecyclerAdapter;
import app.holder.BaseViewHolder;

import com.parking.yobo.R;
import com.parking.yobo.ui.park.bean.ParkCostPayBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The pay screens' list: a header row at 0 with the plate and the amount to pay, then the items,
 * whose viewType is 1 for an info row, 2 for a pay type and 3 for the coupon row. Tapping a pay
 * type selects it; selectedPosition is its adapter position (one past its item index), -1 while
 * none is chosen.
 */
public class ParkCostPayAdapter extends BaseRecyclerAdapter<ParkCostPayBean, BaseViewHolder> {
    private final Context context;
    private String carNumber;
    private float amount;
    private int selectedPosition = -1;
    private Function2<? super View, ? super Integer, Unit> itemClickListener;

    public ParkCostPayAdapter(Context context) {
        this.context = context;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * This is an adapter position, so the matching bean is at the index one lower; the value stays
     * -1 until a pay type is tapped.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setItemClickListener(Function2<? super View, ? super Integer, Unit> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One more than the item count for the header, so an empty list still shows row 0.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; for any other row the bean decides, e.g. position 3 reads
        // items[2].
        return position == 0 ? 0 : getItem(position - 1).getViewType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 3, and any other value, fall back to the info layout, and onBindViewHolder
        // treats them alike.
        int layout = viewType == 0 ? R.layout.park_recycler_item_cost_pay_head
                : viewType == 2 ? R.layout.park_recycler_item_cost_pay_type
                : R.layout.park_recycler_item_cost_pay_info;
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getLayoutPosition();
                if (getItemViewType(position) == 2) {
                    select(position);
                }
                if (itemClickListener != null) {
                    itemClickListener.invoke(view, position);
                }
            }
        });
        return holder;
    }

    /**
     * Sets selected only on the pay-type bean at index position - 1, clears it on the other pay
     * types, and leaves other types untouched; tapping adapter position 4 selects items[3].
     * notifyDataSetChanged then rebinds every row, so each radio button redraws from its bean.
     */
    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == 2) {
                items.get(i).setSelected(i == position - 1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        View view = holder.itemView;
        // The header shows only the plate and the amount. The amount goes through String.valueOf,
        // so 12f appears as 12.0 inside the coupon_amount_unit text.
        if (position == 0) {
            ((TextView) view.findViewById(R.id.tv_car_number)).setText(carNumber);
            ((TextView) view.findViewById(R.id.tv_amount)).setText(context.getString(R.string.coupon_amount_unit, String.valueOf(amount)));
            return;
        }
        ParkCostPayBean item = getItem(position - 1);
        ImageView logo = view.findViewById(R.id.iv_logo);
        // Visibility is set in both outcomes because holders are reused. The icon is still loaded
        // when hideTag hides it.
        logo.setVisibility(item.getIconResId() > 0 && !item.getHideTag() ? View.VISIBLE : View.GONE);
        if (item.getIconResId() > 0) {
            logo.setImageResource(item.getIconResId());
        }
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
        // A pay type shows the bean's selected flag in its radio button; other types show their
        // content and a divider that hideLine removes.
        if (item.getViewType() == 2) {
            ((RadioButton) view.findViewById(R.id.rb_select)).setChecked(item.getSelected());
        } else {
            ((TextView) view.findViewById(R.id.tv_content)).setText(item.getContent());
            view.findViewById(R.id.view_line).setVisibility(item.getHideLine() ? View.GONE : View.VISIBLE);
        }
    }
}
