package app.holder;

import android.view.View;
import android.view.ViewGroup;

import app.log.Logger;

public class ContentViewHolder extends BaseViewHolder {

    public View contentView;

    public ContentViewHolder(View paramView) {
        super(paramView);
        try {
            contentView = ((ViewGroup) paramView).getChildAt(1);
        } catch (ArrayIndexOutOfBoundsException exception) {
            Logger.log("请添加删除view");
        }
    }
}
