/*
 * Exposes the item view's second child (index 1) as contentView. The item view must be a
 * ViewGroup, and the catch only logs, leaving contentView null.
 */
package app.holder;

import android.view.View;
import android.view.ViewGroup;

import app.log.Logger;

public class ContentViewHolder extends BaseViewHolder {

    public View contentView;

    public ContentViewHolder(View itemView) {
        super(itemView);
        try {
            contentView = ((ViewGroup) itemView).getChildAt(1);
        } catch (ArrayIndexOutOfBoundsException exception) {
            Logger.log("请添加删除view");
        }
    }
}
