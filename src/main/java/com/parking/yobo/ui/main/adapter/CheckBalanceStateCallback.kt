/*
 * On true, opens the balance card add screen through the adapter's login-gated jump; on false,
 * does nothing.
 */
package com.parking.yobo.ui.main.adapter

import android.content.Intent

import com.parking.yobo.ui.balance.BalanceCardAddActivity

class CheckBalanceStateCallback(private val adapter: MainMineAdapter) :
    (Boolean) -> Unit {

    override fun invoke(isBind: Boolean) = if (isBind) {
        adapter.jumpActivity(Intent(adapter.context, BalanceCardAddActivity::class.java))
    } else
        Unit
}
