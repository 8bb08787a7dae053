/*
 * Wraps one page's root view, which PagerDataAdapter adds to the container and uses as the page
 * key.
 */
package app.holder;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class PageHolder {
  public View view;

  public PageHolder(View itemView) {
    Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    view = itemView;
  }

  public final View getView() {
    return view;
  }
}
