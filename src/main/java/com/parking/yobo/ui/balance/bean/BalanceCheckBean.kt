/*
 * Holds a response code and at most one record with an id and nullable identifier and status
 * strings.
 */
package com.parking.yobo.ui.balance.bean

import com.dorrovo.common.bean.BaseBean

data class BalanceCheckBean(
    var rt_code: Int,
    var data: MineBalanceCheckData?
) : BaseBean() {

    data class MineBalanceCheckData(
        var id: Int,
        var medium_id: String?,
        var unionid: String?,
        var status: String?
    )
}
