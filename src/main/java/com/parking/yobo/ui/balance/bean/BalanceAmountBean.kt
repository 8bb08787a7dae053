/*
 * Balance response holding rt_code and an optional integer account_balance in data.
 */
package com.parking.yobo.ui.balance.bean

import com.dorrovo.common.bean.BaseBean

data class BalanceAmountBean(
    var rt_code: Int,
    var data: BalanceAmountData?
) : BaseBean() {

    data class BalanceAmountData(
        var account_balance: Int?
    )
}
