package app.ui.theme;

import android.view.View;

import com.dorrovo.common.activity.BaseActivity;
import com.dorrovo.common.activity.BaseDesignActivity;
import com.parking.yobo.R;

public final class StatusBarThemeKt {
   /**
    * Colors the status bar and, if view is non-null, paints that view the same color.
    */
   public static final void applyIosTheme(BaseActivity activity, View view, int color) {
      activity.setStatusBarTextColor(true, color, false);
      if(view != null) {
         view.setBackgroundColor(color);
      }

   }

   // Fills in the default arguments selected by the bit mask.
   public static void applyIosTheme$default(BaseActivity activity, View view, int color, int mask, Object marker) {
      // Bit 1 leaves the view null, so only the status bar changes; bit 2 takes
      // status_bar_ios_color.
      if((mask & 1) != 0) {
         view = null;
      }

      if((mask & 2) != 0) {
         color = activity.getResources().getColor(R.color.status_bar_ios_color);
      }

      applyIosTheme(activity, view, color);
   }

   public static final void applyIosTheme(BaseDesignActivity activity, int color) {
      activity.setStatusBarTextColor(true, color, false);
      // Without a root view, only the status bar is colored.
      View rootView = activity.getRootView();
      if(rootView != null) {
         rootView.setBackgroundColor(color);
      }

   }

   // Fills in the default arguments selected by the bit mask.
   public static void applyIosTheme$default(BaseDesignActivity activity, int color, int mask, Object marker) {
      if((mask & 1) != 0) {
         color = activity.getResources().getColor(R.color.status_bar_ios_color);
      }

      applyIosTheme(activity, color);
   }
}
