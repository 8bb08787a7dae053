/*
 * Holds a park order reply: a return code and nullable order data with an order id and two URLs.
 */
package com.parking.yobo.ui.park.bean

import com.dorrovo.common.bean.BaseBean

data class ParkOrderBean(
    var rt_code: Int,
    var data: ParkOrderData?
) : BaseBean() {
    data class ParkOrderData(
        var order_id: Int,
        var callback_url: String?,
        var info_url: String?,
    )

}
