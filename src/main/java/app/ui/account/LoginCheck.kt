package app.ui.account

import android.content.Intent
import app.base.BaseTabFragment
import com.dorrovo.common.activity.BaseActivity
import com.parking.yobo.ui.account.AccountLoginActivity
import lib.session.SessionManager

/**
 * Runs block only when logged in. Otherwise it opens login with request code 10000, and block
 * is not kept, so nothing runs after login.
 */
fun BaseActivity.requireLogin(block: () -> Unit) {
    if (SessionManager.isLoggedIn()) {
        block()
    } else {
        startActivityForResult(Intent(this, AccountLoginActivity::class.java), 10000)
    }
}

fun BaseTabFragment.requireLogin(block: () -> Unit) {
    if (SessionManager.isLoggedIn()) {
        block()
    } else {
        startActivityForResult(Intent(requireContext(), AccountLoginActivity::class.java), 10000)
    }
}
