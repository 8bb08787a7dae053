package app.ui.account;

import android.content.Intent;

import app.base.BaseFragment2;
import lib.session.SessionManager;
import com.dorrovo.common.activity.BaseActivity;
import com.parking.yobo.ui.account.AccountLoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoginCheckKt {
   /**
    * Runs block only when logged in. Otherwise it opens login with request code 10000, and block
    * is not kept, so nothing runs after login.
    */
   public static final void requireLogin(BaseActivity activity, Function0<Unit> block) {
      if(SessionManager.Companion.isLoggedIn()) {
         block.invoke();
      } else {
         activity.startActivityForResult(new Intent(activity, AccountLoginActivity.class), 10000);
      }

   }

   public static final void requireLogin(BaseFragment2 fragment, Function0<Unit> block) {
      if(SessionManager.Companion.isLoggedIn()) {
         block.invoke();
      } else {
         fragment.startActivityForResult(new Intent(fragment.requireContext(), AccountLoginActivity.class), 10000);
      }

   }
}
