package app.holder;

import android.view.View;

import f.v.c.Intrinsics;

public final class PageHolder {
  public View view;

  public PageHolder(View paramView) {
    Intrinsics.b(paramView, "itemView");
    view = paramView;
  }

  public final View getView() {
    return view;
  }
}
