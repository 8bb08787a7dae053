/*
 * Models a response holding an integer rt_code and an optional single ParkCostData.
 */
package com.parking.yobo.ui.park.bean

import com.dorrovo.common.bean.BaseBean

/**
 * 出场缴费订单
 */
data class ParkCostBean(
    var rt_code: Int,
    var data: ParkCostData?
) : BaseBean() {
    /**
     * Unlike the outer class, this one does not extend BaseBean; pay_id, order_id and the string
     * fields may be null.
     */
    data class ParkCostData(
        var keep_time: Int,
        var park_id: Int,
        var image_url: String?,
        var plate: String?,
        var enter_time: Long,
        var pay_money: Float,
        var pay_id: Int?,
        var order_id: Int?,
        var park_name: String?
    )

}
