/*
 * Response holding rt_code and an optional data block carrying a corp_serno string.
 */
package com.parking.yobo.ui.balance.bean

import com.dorrovo.common.bean.BaseBean

data class BalanceApplyBean(
    var rt_code: Int,
    var data: BalanceApplyData?
) : BaseBean() {

    data class BalanceApplyData(
        var corp_serno: String?
    )
}
