package app.ui.theme;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import c.k.a.k;

import app.base.BaseFragment2;
import com.dorrovo.common.activity.BaseActivity;
import com.parking.yobo.base.YoboLoadingFragment;

public final class LoadingDialogKt {
   public static final void dismissLoadingDialog(BaseActivity activity) {
      // Lookup and add both use the string "yobo", so show and dismiss must keep the same value.
      Fragment loadingFragment = activity.getSupportFragmentManager().a("yobo");
      if(loadingFragment != null) {
         k transaction = activity.getSupportFragmentManager().a();
         transaction.c(loadingFragment);
         transaction.b();
      }

   }

   /**
    * An existing dialog is reused, so text and cancelable only take effect when no dialog is
    * present yet.
    */
   public static final void showLoadingDialog(BaseActivity activity, String text, boolean cancelable) {
      // Anything other than a YoboLoadingFragment stored under "yobo" makes this cast throw
      // ClassCastException.
      Fragment loadingFragment = (YoboLoadingFragment)activity.getSupportFragmentManager().a("yobo");
      if(loadingFragment == null) {
         loadingFragment = YoboLoadingFragment.Companion.newInstance(text, cancelable);
      }

      // Skipping a fragment that is already added keeps repeated calls from adding it twice.
      if(!loadingFragment.isAdded()) {
         k transaction = activity.getSupportFragmentManager().a();
         transaction.a(loadingFragment, "yobo");
         transaction.b();
      }

   }

   // Fills in the default arguments selected by the bit mask.
   public static void showLoadingDialog$default(BaseActivity activity, String text, boolean cancelable, int mask, Object marker) {
      if((mask & 1) != 0) {
         text = "loading...";
      }

      if((mask & 2) != 0) {
         cancelable = true;
      }

      showLoadingDialog(activity, text, cancelable);
   }

   public static final void dismissLoadingDialog(BaseFragment2 fragment) {
      // requireActivity throws IllegalStateException when the fragment is not attached.
      FragmentActivity activity = fragment.requireActivity();
      Fragment loadingFragment = activity.getSupportFragmentManager().a("yobo");
      if(loadingFragment != null) {
         FragmentActivity hostActivity = fragment.requireActivity();
         k transaction = hostActivity.getSupportFragmentManager().a();
         transaction.c(loadingFragment);
         transaction.b();
      }

   }

   /**
    * Unlike the activity overload, this creates and adds a new dialog on every call, without
    * looking for an existing one.
    */
   public static final void showLoadingDialog(BaseFragment2 fragment, String text, boolean cancelable) {
      FragmentActivity activity = fragment.requireActivity();
      k transaction = activity.getSupportFragmentManager().a();
      YoboLoadingFragment loadingFragment = YoboLoadingFragment.Companion.newInstance(text, cancelable);
      transaction.a(loadingFragment, "yobo");
      transaction.b();
   }

   // Fills in the default arguments selected by the bit mask.
   public static void showLoadingDialog$default(BaseFragment2 fragment, String text, boolean cancelable, int mask, Object marker) {
      if((mask & 1) != 0) {
         text = "loading...";
      }

      if((mask & 2) != 0) {
         cancelable = true;
      }

      showLoadingDialog(fragment, text, cancelable);
   }
}
