/*
 * Holds a response code and at most one optional order record; unlike the other response classes
 * here, it does not extend BaseBean.
 */
package com.parking.yobo.ui.balance.bean

data class BalanceOrderBean(
    var rt_code: Int,
    var data: BalanceOrderData?
) {
    data class BalanceOrderData(
        var id: Int,
        var park_id: Int?,
        var orderno: String?,
        var amount: Int?,
        var type: Int?,
        var status: Int?,
        var return_msg: String?,
        var add_time: Long?,
        var update_time: Long?
    )
}
