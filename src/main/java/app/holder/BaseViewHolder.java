package app.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import f.v.c.Intrinsics;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View paramView) {
        super(paramView);
        Intrinsics.b(paramView, "itemView");
    }
}
