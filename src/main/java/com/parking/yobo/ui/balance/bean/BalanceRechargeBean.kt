/*
 * Response of the recharge order request: a result code plus optional data whose orderno may be
 * absent.
 */
package com.parking.yobo.ui.balance.bean

import com.dorrovo.common.bean.BaseBean

/**
 *  充值下单bean
 */
data class BalanceRechargeBean(
    var rt_code: Int,
    var data: BalanceRechargeData?
) : BaseBean() {
    data class BalanceRechargeData(var orderno: String?)
}
