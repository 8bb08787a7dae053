/*
 * Carries only a response code, with no data field.
 */
package com.parking.yobo.ui.balance.bean

import com.dorrovo.common.bean.BaseBean

data class BalanceNotDataBean(
    var rt_code: Int
) : BaseBean()
