package app.holder;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class PageHolder {
  public View view;

  public PageHolder(View paramView) {
    Intrinsics.checkParameterIsNotNull(paramView, "itemView");
    view = paramView;
  }

  public final View getView() {
    return view;
  }
}
