/*
 * Holds a response code and an optional mutable list of card entries, each with an id and nullable
 * fields.
 */
package com.parking.yobo.ui.balance.bean

import com.dorrovo.common.bean.BaseBean

data class BalanceCardListBean(
    var rt_code: Int,
    var data: MutableList<BalanceCardListData>?
) : BaseBean() {

    data class BalanceCardListData(
        var id: Int,
        var bind_medium: String?,
        var status: Int?,
        var add_time: String?,
        var update_time: String?,
        var bank_name: String?,
        var bank_code: Int?
    )
}
