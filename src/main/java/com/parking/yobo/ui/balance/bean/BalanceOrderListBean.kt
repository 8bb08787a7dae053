/*
 * Reuses BalanceOrderBean's nested record type to hold a nullable list of orders.
 */
package com.parking.yobo.ui.balance.bean

import com.dorrovo.common.bean.BaseBean

data class BalanceOrderListBean(
    var rt_code: Int,
    var data: MutableList<BalanceOrderBean.BalanceOrderData>?
) : BaseBean()
